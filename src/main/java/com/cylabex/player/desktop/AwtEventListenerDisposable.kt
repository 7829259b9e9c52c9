/*
 * Unregisters a global AWT event listener from the default toolkit when a Compose disposable
 * effect ends.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.DisposableEffectResult
import java.awt.Toolkit
import java.awt.event.AWTEventListener

internal class AwtEventListenerDisposable(
    private val awtListener: AWTEventListener
) : DisposableEffectResult {
    override fun dispose() {
        // Exceptions raised during removal are swallowed, so dispose does not pass them on.
        try {
            Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener)
        } catch (_: Exception) {
        }
    }
}
