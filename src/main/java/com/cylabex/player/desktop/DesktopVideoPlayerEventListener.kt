/*
 * Relays vlcj media player callbacks into shared Compose state by launching each update on the
 * given coroutine scope. The player's state callbacks either hand the shared flags to a helper or
 * write the loading, playing, paused, stopped and error flags inline. The inline writes are
 * skipped once the disposed flag is set. On playing, the listener also reads the audio tracks and
 * pushes the current volume, brightness and aspect ratio into the player, so settings chosen
 * before playback take effect.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.base.TrackDescription

/**
 * aspectModes is indexed by aspectIndex; the entry AUTO means no forced ratio, and any other entry
 * is passed to the player unchanged.
 */
internal class DesktopVideoPlayerEventListener(
    private val scope: CoroutineScope,
    private val disposed: AtomicBoolean,
    private val isLoading: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val isPaused: MutableState<Boolean>,
    private val playerError: MutableState<String>,
    private val aspectModes: List<String>,
    private val isStopped: MutableState<Boolean>,
    private val audioTracks: MutableState<List<TrackDescription>>,
    private val selectedAudioTrackId: MutableState<Int>,
    private val volume: MutableState<Int>,
    private val brightness: MutableState<Float>,
    private val aspectIndex: MutableState<Int>,
) : MediaPlayerEventAdapter() {

    override fun opening(mediaPlayer: MediaPlayer) {
        scope.launch {
            markPlaybackOpening(
                disposed = disposed,
                isLoading = isLoading,
                isPlaying = isPlaying,
                isPaused = isPaused,
                playerError = playerError
            )
        }
    }

    override fun playing(mediaPlayer: MediaPlayer) {
        scope.launch {
            // The coroutine may run after teardown, so writes are skipped once disposed is set.
            if (!disposed.get()) {
                isLoading.value = false
                isPlaying.value = true
                isPaused.value = false
                isStopped.value = false
                playerError.value = ""
            }
        }

        // Tracks are read on the callback thread and only the results are posted to the scope; a
        // null track list becomes an empty one.
        try {
            val tracks = mediaPlayer.audio().trackDescriptions()
            val current = mediaPlayer.audio().track()
            scope.launch {
                audioTracks.value = tracks ?: emptyList()
                selectedAudioTrackId.value = current
            }
        } catch (e: Exception) {
            // ignore probing errors
        }

        // Sends the volume held in state, so a value set before playback started reaches the
        // player.
        try {
            mediaPlayer.audio().setVolume(volume.value)
        } catch (e: Exception) {
            // ignore
        }

        try {
            // Adjustment is enabled first because libVLC applies brightness only while video
            // adjustment is on.
            mediaPlayer.video().setAdjustVideo(true)
            mediaPlayer.video().setBrightness(brightness.value)
        } catch (e: Exception) {
            // ignore
        }

        try {
            // With aspectModes [AUTO, 16:9] and aspectIndex 1, the player gets 16:9; index 0
            // passes null and clears any forced ratio. An index out of range throws, is caught,
            // and leaves the ratio unchanged.
            val aspect = aspectModes[aspectIndex.value]
            if (aspect == "AUTO") {
                mediaPlayer.video().setAspectRatio(null)
            } else {
                mediaPlayer.video().setAspectRatio(aspect)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun paused(mediaPlayer: MediaPlayer) {
        scope.launch {
            markPlaybackPaused(
                disposed = disposed,
                isLoading = isLoading,
                isPlaying = isPlaying,
                isPaused = isPaused,
                isStopped = isStopped
            )
        }
    }

    /**
     * Unlike playing, this leaves playerError as it is, so an earlier error message stays set.
     */
    override fun stopped(mediaPlayer: MediaPlayer) {
        scope.launch {
            if (!disposed.get()) {
                isLoading.value = false
                isPlaying.value = false
                isPaused.value = false
                isStopped.value = true
            }
        }
    }

    override fun finished(mediaPlayer: MediaPlayer) {
        scope.launch {
            markPlaybackFinished(
                disposed = disposed,
                isLoading = isLoading,
                isPlaying = isPlaying,
                isPaused = isPaused,
                isStopped = isStopped
            )
        }
    }

    override fun error(mediaPlayer: MediaPlayer) {
        scope.launch {
            reportPlaybackError(
                disposed = disposed,
                isLoading = isLoading,
                isPlaying = isPlaying,
                isPaused = isPaused,
                playerError = playerError
            )
        }
    }
}
