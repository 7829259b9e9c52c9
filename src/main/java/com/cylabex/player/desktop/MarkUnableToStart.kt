/*
 * Clears the loading flag and sets a fixed error message when playback cannot start.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState

internal fun markUnableToStart(
    isLoading: MutableState<Boolean>,
    playerError: MutableState<String>
) {
    isLoading.value = false
    playerError.value = "Unable to start."
}
