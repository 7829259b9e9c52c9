/*
 * Sets the flags for a paused stream, with isPaused as the only true flag; the error text is not
 * touched.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

internal fun markPlaybackPaused(
    disposed: AtomicBoolean,
    isLoading: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    isStopped: MutableState<Boolean>,
) {
    // A disposed player leaves all flags unchanged.
    if (disposed.get()) return
    isLoading.value = false
    isPlaying.value = false
    isPaused.value = true
    isStopped.value = false
}
