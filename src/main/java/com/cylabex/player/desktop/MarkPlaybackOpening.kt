/*
 * Puts the playback flags into the loading state while a stream opens and clears any earlier error
 * text.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

internal fun markPlaybackOpening(
    disposed: AtomicBoolean,
    isLoading: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    playerError: MutableState<String>,
) {
    // Returns early after disposal; isStopped is not passed in, so it keeps its previous value.
    if (disposed.get()) return
    isLoading.value = true
    isPlaying.value = false
    isPaused.value = false
    playerError.value = ""
}
