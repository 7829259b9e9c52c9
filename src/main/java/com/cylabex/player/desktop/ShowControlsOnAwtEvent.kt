/*
 * Shows the fullscreen controls on an input event and records System.nanoTime as the latest mouse
 * activity.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState

internal fun showControlsOnAwtEvent(
    fullscreenControlsVisible: MutableState<Boolean>,
    fullscreenMouseActivity: MutableState<Long>,
) {
    fullscreenControlsVisible.value = true
    fullscreenMouseActivity.value = System.nanoTime()
}
