/*
 * Removes a key event dispatcher from its keyboard focus manager when a Compose disposable effect
 * ends.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.DisposableEffectResult
import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager

internal class KeyEventDispatcherDisposable(
    private val keyboardManager: KeyboardFocusManager,
    private val dispatcher: KeyEventDispatcher
) : DisposableEffectResult {
    override fun dispose() {
        // No exception handling here, unlike the AWT listener disposable.
        keyboardManager.removeKeyEventDispatcher(dispatcher)
    }
}
