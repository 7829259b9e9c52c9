/*
 * On a playback failure, clears the loading, playing and paused flags and stores a fixed error
 * message for display.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

internal fun reportPlaybackError(
    disposed: AtomicBoolean,
    isLoading: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    playerError: MutableState<String>,
) {
    // isStopped is not passed in, so an error leaves it unchanged.
    if (disposed.get()) return
    isLoading.value = false
    isPlaying.value = false
    isPaused.value = false
    playerError.value = "Unable to play stream."
}
