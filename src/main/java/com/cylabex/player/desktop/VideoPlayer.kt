/*
 * Plays one queue item at a time in an embedded VLC component shown through a SwingPanel. Compose
 * buttons below it handle the queue, playback, volume, brightness, aspect, fullscreen and audio
 * tracks. VLC events reach Compose state through DesktopVideoPlayerEventListener, and playback
 * starts only once the Swing component is on screen. In fullscreen, a toolkit-wide mouse listener
 * and a 3-second timer decide whether the controls are drawn, and a key dispatcher turns Escape
 * into leaving fullscreen. Changing playerIndex swaps in a new component for the new item, and
 * setting it to -1 lets the caller close the player.
 */
package com.cylabex.player.desktop

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import java.awt.AWTEvent
import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager
import java.awt.Toolkit
import java.awt.event.AWTEventListener
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener
import java.awt.event.KeyEvent
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.SwingUtilities
import kotlinx.coroutines.delay
import uk.co.caprica.vlcj.player.base.TrackDescription
import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent

/**
 * Cycled by the aspect button; AUTO is sent to VLC as null rather than as a ratio string.
 */
private val aspectModes = listOf("AUTO", "16:9", "4:3", "21:9", "1:1")

/**
 * Plays queue[playerIndex] in an embedded VLC component, made anew for each queue item; setting
 * the index to -1 closes the player.
 */
@Composable
internal fun VideoPlayer(queue: List<PlayerQueueItem>, playerIndex: MutableState<Int>, badge: String, isFullscreen: MutableState<Boolean>) {
    // These states have no key, so they stay remembered across queue items.
    val isLoading = remember { mutableStateOf(true) }
    val isPlaying = remember { mutableStateOf(false) }
    val isPaused = remember { mutableStateOf(false) }
    val isStopped = remember { mutableStateOf(false) }
    val playerError = remember { mutableStateOf("") }
    val audioTracks = remember { mutableStateOf<List<TrackDescription>>(emptyList()) }
    // Stays -1 until a track is chosen; the chosen track's button is then disabled.
    val selectedAudioTrackId = remember { mutableStateOf(-1) }
    // The buttons keep this within 0..200 in steps of 10.
    val volume = remember { mutableStateOf(80) }
    val brightness = remember { mutableStateOf(1f) }
    val aspectIndex = remember { mutableStateOf(0) }
    val fullscreenControlsVisible = remember { mutableStateOf(true) }
    // Each change restarts the hide timer below.
    val fullscreenMouseActivity = remember { mutableStateOf(0L) }
    val scope = rememberCoroutineScope()
    // The caller composes this only while the index is in range.
    val item = queue[playerIndex.value]
    // Keyed on the item, so Next or Previous creates a fresh component instead of reusing the one
    // that played the previous item.
    val mediaComponent = remember(item) { EmbeddedMediaPlayerComponent() }
    val mediaPlayer = mediaComponent.mediaPlayer()

    // Keyed on the component, so when it is replaced the old listeners go to
    // DesktopVideoPlayerDisposable and the new component is wired up.
    DisposableEffect(mediaComponent) {
        // Shared with the event listener and the disposable; the queued start below checks it
        // before playing.
        val disposed = AtomicBoolean(false)
        val eventListener = DesktopVideoPlayerEventListener(
            scope, disposed, isLoading, isPlaying, isPaused, playerError, aspectModes, isStopped,
            audioTracks, selectedAudioTrackId, volume, brightness, aspectIndex
        )
        mediaPlayer.events().addMediaPlayerEventListener(eventListener)
        // The video surface exists only once the component shows, and becomes displayable just
        // after this event, so the item starts on the next turn of the Swing thread.
        var started = false
        // Only a showing-state change while the component is showing triggers the start; all other
        // hierarchy changes are ignored.
        val hierarchyListener = HierarchyListener { event ->
            if (event.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L && mediaComponent.isShowing) {
                SwingUtilities.invokeLater {
                    if (!disposed.get() && !started) {
                        // started limits the start to once per component even if the component is
                        // hidden and shown again.
                        started = true
                        // When play returns false, the loading and error states are handed to
                        // markUnableToStart.
                        if (!mediaPlayer.media().play(item.url)) markUnableToStart(isLoading, playerError)
                    }
                }
            }
        }
        mediaComponent.addHierarchyListener(hierarchyListener)
        DesktopVideoPlayerDisposable(disposed, mediaComponent, hierarchyListener, eventListener)
    }
    // Active only while fullscreen; outside it the effect returns an empty disposable.
    DisposableEffect(isFullscreen.value) {
        if (!isFullscreen.value) return@DisposableEffect EmptyDisposable()
        // Every mouse move or button event anywhere in the application goes to
        // showControlsOnAwtEvent with the visibility and activity states.
        val awtListener = AWTEventListener { showControlsOnAwtEvent(fullscreenControlsVisible, fullscreenMouseActivity) }
        Toolkit.getDefaultToolkit().addAWTEventListener(awtListener, AWTEvent.MOUSE_MOTION_EVENT_MASK or AWTEvent.MOUSE_EVENT_MASK)
        AwtEventListenerDisposable(awtListener)
    }
    // Registered once for the player's lifetime, so Escape is seen whichever component has focus.
    DisposableEffect(Unit) {
        val keyboardManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        // Returning true consumes the event; only Escape presses in fullscreen are consumed, and
        // all other keys pass on normally.
        val dispatcher = KeyEventDispatcher { event ->
            val leave = isFullscreen.value && event.id == KeyEvent.KEY_PRESSED && event.keyCode == KeyEvent.VK_ESCAPE
            if (leave) resetFullscreenOnDispatch(isFullscreen, fullscreenControlsVisible, fullscreenMouseActivity)
            leave
        }
        keyboardManager.addKeyEventDispatcher(dispatcher)
        KeyEventDispatcherDisposable(keyboardManager, dispatcher)
    }
    // Restarts on every fullscreen change and activity stamp, so the controls hide 3000 ms after
    // the last activity; outside fullscreen it ends without hiding them.
    LaunchedEffect(isFullscreen.value, fullscreenMouseActivity.value) {
        delay(3000)
        if (isFullscreen.value) fullscreenControlsVisible.value = false
    }

    Column(Modifier.fillMaxSize()) {
        // SwingPanel calls its factory only once, so the key builds a new panel whenever a new
        // component is remembered.
        key(mediaComponent) {
            SwingPanel(factory = { mediaComponent }, modifier = Modifier.weight(1f).fillMaxWidth())
        }
        // With the controls hidden in fullscreen, the video is the only thing drawn.
        if (isFullscreen.value && !fullscreenControlsVisible.value) return@Column
        // An error wins over every other state, then loading, pause and stop; plain playback shows
        // nothing.
        val status = when {
            playerError.value.isNotEmpty() -> playerError.value
            isLoading.value -> "Loading..."
            isPaused.value -> "Paused"
            isStopped.value -> "Stopped"
            else -> ""
        }
        // The position is one-based: index 1 in a queue of 3 reads 2/3.
        Text("[$badge] ${item.title}  ${playerIndex.value + 1}/${queue.size}  $status  volume ${volume.value}, brightness ${"%.1f".format(brightness.value)}")
        Row {
            Button(onClick = { playerIndex.value -= 1 }, enabled = playerIndex.value > 0) { Text("Previous") }
            // The button toggles on isPlaying rather than asking VLC for its state.
            Button(onClick = { if (isPlaying.value) mediaPlayer.controls().pause() else mediaPlayer.controls().play() }) {
                Text(if (isPlaying.value) "Pause" else "Play")
            }
            Button(onClick = { mediaPlayer.controls().stop() }) { Text("Stop") }
            Button(onClick = { playerIndex.value += 1 }, enabled = playerIndex.value < queue.size - 1) { Text("Next") }
            for ((label, step) in listOf("Vol -" to -10, "Vol +" to 10)) {
                // For example 200 + 10 stays 200 and 0 - 10 stays 0; the clamped value is what VLC
                // receives.
                Button(onClick = { volume.value = (volume.value + step).coerceIn(0, 200); mediaPlayer.audio().setVolume(volume.value) }) { Text(label) }
            }
            for ((label, step) in listOf("Bright -" to -0.1f, "Bright +" to 0.1f)) {
                // Brightness stays within 0..2, so 1.0 becomes 1.1 and shows as 1.1; video
                // adjustment is switched on before each change.
                Button(onClick = {
                    brightness.value = (brightness.value + step).coerceIn(0f, 2f)
                    mediaPlayer.video().setAdjustVideo(true)
                    mediaPlayer.video().setBrightness(brightness.value)
                }) { Text(label) }
            }
            // From 21:9 at index 3 one press goes to 1:1, and the next wraps to AUTO at 0.
            Button(onClick = {
                aspectIndex.value = (aspectIndex.value + 1) % aspectModes.size
                mediaPlayer.video().setAspectRatio(aspectModes[aspectIndex.value].takeUnless { it == "AUTO" })
            }) { Text("Aspect ${aspectModes[aspectIndex.value]}") }
            Button(onClick = { setFullscreen(isFullscreen, fullscreenControlsVisible, fullscreenMouseActivity, !isFullscreen.value) }) {
                Text(if (isFullscreen.value) "Exit fullscreen" else "Fullscreen")
            }
            // Leaves fullscreen first, then -1 takes the caller back to the browser.
            Button(onClick = {
                resetFullscreenOnDispatch(isFullscreen, fullscreenControlsVisible, fullscreenMouseActivity)
                playerIndex.value = -1
            }) { Text("Close") }
        }
        Row {
            for (track in audioTracks.value) {
                // Records the chosen track id locally so that track's button is disabled.
                Button(onClick = { mediaPlayer.audio().setTrack(track.id()); selectedAudioTrackId.value = track.id() }, enabled = track.id() != selectedAudioTrackId.value) {
                    Text(track.description())
                }
            }
        }
    }
}
