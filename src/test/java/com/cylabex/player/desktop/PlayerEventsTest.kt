/*
 * Runs a real vlcj media player, with dummy video and audio output, against the local stub server
 * and checks the Compose states that a DesktopVideoPlayerEventListener is given. Each test calls
 * playUntil, which attaches a listener bound to the shared state fields, starts a stream path on
 * the stub and polls until a condition holds or 15 seconds pass. The assertions then read those
 * states, and tearDown frees the native player before its factory and then stops the server.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.mutableStateOf
import com.cylabex.player.stub.XtreamStubServer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Test
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.TrackDescription

class PlayerEventsTest {
    private val stub = XtreamStubServer(File("stubs/catalog.json"))
    /**
     * Dummy outputs let VLC decode and play without a display or sound device.
     */
    private val factory = MediaPlayerFactory("--vout=dummy", "--aout=dummy")
    private val mediaPlayer = factory.mediaPlayers().newMediaPlayer()
    private val isLoading = mutableStateOf(false)
    private val isPlaying = mutableStateOf(false)
    private val playerError = mutableStateOf("")
    private val audioTracks = mutableStateOf<List<TrackDescription>>(emptyList())

    @After
    fun tearDown() {
        mediaPlayer.release()
        factory.release()
        stub.stop()
    }

    private fun playUntil(path: String, done: () -> Boolean) {
        val listener = DesktopVideoPlayerEventListener(
            CoroutineScope(Dispatchers.Unconfined), AtomicBoolean(false), isLoading, isPlaying, mutableStateOf(false),
            playerError, listOf("AUTO"), mutableStateOf(false), audioTracks, mutableStateOf(-1), mutableStateOf(50),
            mutableStateOf(1f), mutableStateOf(0)
        )
        mediaPlayer.events().addMediaPlayerEventListener(listener)
        assertTrue(mediaPlayer.media().play(stub.url + path))
        val deadline = System.currentTimeMillis() + 15_000
        // After the deadline the loop ends quietly, so a timeout shows up as the next assertion
        // failing.
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun sampleReachesPlayingWithAudioTracks() {
        playUntil("/movie/demo/demo123/201.mp4") { isPlaying.value }
        assertTrue(isPlaying.value)
        assertFalse(isLoading.value)
        // VLC lists a disable entry with id -1, so this needs at least one real audio track.
        assertTrue(audioTracks.value.any { it.id() >= 0 })
    }

    @Test
    fun missingStreamEndsInError() {
        // The stub answers 404 for a stream id missing from its catalog, and the listener is
        // expected to turn that into this error text.
        playUntil("/movie/demo/demo123/999.mp4") { playerError.value.isNotEmpty() }
        assertEquals("Unable to play stream.", playerError.value)
        assertFalse(isLoading.value)
    }
}
