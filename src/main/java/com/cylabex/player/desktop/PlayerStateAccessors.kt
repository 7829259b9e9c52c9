package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState
import uk.co.caprica.vlcj.player.base.TrackDescription

/**
 * Each accessor is a value of extension function type, so it is called both as setX(state, v)
 * and as state.setX(v).
 */
private fun <T> stateSetter(): MutableState<T>.(T) -> Unit = { value = it }
private fun <T> stateGetter(): MutableState<T>.() -> T = { value }

internal val setIsLoading = stateSetter<Boolean>()
internal val setIsPlaying = stateSetter<Boolean>()
internal val setIsPaused = stateSetter<Boolean>()
internal val setIsStopped = stateSetter<Boolean>()
internal val setPlayerError = stateSetter<String>()
internal val setAudioTracks = stateSetter<List<TrackDescription>>()
internal val setSelectedAudioTrackId = stateSetter<Int>()
internal val setFullscreenControlsVisible = stateSetter<Boolean>()
internal val setFullscreenMouseActivity = stateSetter<Long>()
internal val getVolume = stateGetter<Int>()
internal val getBrightness = stateGetter<Float>()
internal val getAspectIndex = stateGetter<Int>()

/**
 * Entering or leaving fullscreen shows the controls and stamps the activity, so they hide only
 * after a quiet time.
 */
internal fun setFullscreen(
    isFullscreen: MutableState<Boolean>,
    fullscreenControlsVisible: MutableState<Boolean>,
    fullscreenMouseActivity: MutableState<Long>,
    value: Boolean,
) {
    isFullscreen.value = value
    showControlsOnAwtEvent(fullscreenControlsVisible, fullscreenMouseActivity)
}
