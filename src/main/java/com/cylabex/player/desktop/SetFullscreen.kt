package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState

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
