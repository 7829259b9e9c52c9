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
    if (disposed.get()) return
    setIsLoading(isLoading, false)
    setIsPlaying(isPlaying, false)
    setIsPaused(isPaused, false)
    // Only the finished and paused paths write isStopped; error and opening leave it untouched.
    setIsStopped(isStopped, true)
}
