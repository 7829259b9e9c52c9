/*
 * Tears down an embedded VLC player component when a Compose disposable effect ends. It marks the
 * shared disposed flag, detaches the hierarchy and media event listeners, and queues the
 * component's final handling on the Swing event thread.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.DisposableEffectResult
import java.awt.event.HierarchyListener
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.SwingUtilities
import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent

internal class DesktopVideoPlayerDisposable(
    private val disposed: AtomicBoolean,
    private val mediaComponent: EmbeddedMediaPlayerComponent,
    private val hierarchyListener: HierarchyListener,
    private val eventListener: DesktopVideoPlayerEventListener,
) : DisposableEffectResult {
    override fun dispose() {
        disposed.set(true)
        // Each removal has its own try block, so a failure in one still lets the next step and the
        // queued handling run.
        try { mediaComponent.removeHierarchyListener(hierarchyListener) } catch (_: Exception) {}
        try { mediaComponent.mediaPlayer().events().removeMediaPlayerEventListener(eventListener) } catch (_: Exception) {}
        SwingUtilities.invokeLater(StopAndReleaseMediaComponent(mediaComponent))
    }
}
