/*
 * Moves the shared Compose playback flags to the stopped state when playback ends, leaving any
 * error text as it is.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

internal fun markPlaybackFinished(
    disposed: AtomicBoolean,
    isLoading: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    isStopped: MutableState<Boolean>,
) {
    // Once disposed, every write is skipped.
    if (disposed.get()) return
    isLoading.value = false
    isPlaying.value = false
    isPaused.value = false
    isStopped.value = true
}
