/*
 * Runnable that stops the embedded VLCJ player and then releases its component.
 */
package com.cylabex.player.desktop

import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent

internal class StopAndReleaseMediaComponent(
    private val mediaComponent: EmbeddedMediaPlayerComponent,
) : Runnable {
    override fun run() {
        // Each step catches its own exception, so a failing stop does not prevent the release.
        try {
            mediaComponent.mediaPlayer().controls().stop()
        } catch (_: Exception) {
        }
        try {
            mediaComponent.release()
        } catch (_: Exception) {
        }
    }
}
