/*
 * Leaves fullscreen by calling setFullscreen with false, forwarding the controls-visibility and
 * mouse-activity state it receives.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState

internal fun resetFullscreenOnDispatch(
    isFullscreen: MutableState<Boolean>,
    fullscreenControlsVisible: MutableState<Boolean>,
    fullscreenMouseActivity: MutableState<Long>,
) {
    setFullscreen(isFullscreen, fullscreenControlsVisible, fullscreenMouseActivity, false)
}
