/*
 * A no-op disposable result for effects that registered nothing needing cleanup.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
