/*
 * Starts the app in one 1200 by 800 dp window and turns the shared isFullscreen flag, which the
 * player toggles, into the window's placement.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

fun main() = application {
    val isFullscreen = remember { mutableStateOf(false) }
    val windowState = rememberWindowState(width = 1200.dp, height = 800.dp)
    // Reruns on every flag change, so leaving fullscreen restores the floating window.
    LaunchedEffect(isFullscreen.value) {
        windowState.placement = if (isFullscreen.value) WindowPlacement.Fullscreen else WindowPlacement.Floating
    }
    Window(onCloseRequest = ::exitApplication, state = windowState, title = "IPTV Player") {
        App(isFullscreen)
    }
}
