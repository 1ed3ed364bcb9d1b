/*
 * Mirrors ExoPlayer callbacks into Compose state holders owned by the caller, so the UI can react
 * to buffering, readiness, the end of playback and errors. When non-live content ends, it records
 * the item in the view model as fully watched. Playback errors trigger up to three silent
 * restarts. The retry counter is shared with the STATE_READY branch, which resets it to zero.
 */
package com.example.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.PlayerState

/**
 * Listener de eventos interno para conciliar estados da Interface com a classe Player (Media3/ExoPlayer).
 */
internal class FullscreenPlayerListener(
    private val exoPlayer: ExoPlayer,
    private val playerState: PlayerState,
    private val viewModel: MainViewModel,
    private val isBuffering: MutableState<Boolean>,
    private val durationMs: MutableLongState,
    private val playbackError: MutableState<String?>,
    private val retryCount: MutableIntState,
    private val isEnded: MutableState<Boolean>,
    private val isControlsVisible: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // This is set first for every state, so moving out of buffering clears the flag.
        isBuffering.value = (state == Player.STATE_BUFFERING)
        when (state) {
            Player.STATE_READY -> {
                // ExoPlayer reports C.TIME_UNSET, a negative value, while the duration is unknown.
                // Coercing it stores 0 instead.
                durationMs.longValue = exoPlayer.duration.coerceAtLeast(0L)
                playbackError.value = null
                // Reaching READY restores the full retry budget, so a later failure again gets
                // three silent attempts.
                retryCount.intValue = 0
                isEnded.value = false
                isBuffering.value = false
            }
            Player.STATE_ENDED -> {
                isEnded.value = true
                isControlsVisible.value = false
                // Live streams and items without an id have no progress to save.
                if (!playerState.isLive && playerState.contentId.isNotBlank()) {
                    val duration = exoPlayer.duration.coerceAtLeast(0L)
                    // Passing the duration as both position and length, with completed set to
                    // true, stores the item as finished.
                    viewModel.updatePlaybackProgress(
                        playerState.contentId,
                        playerState.title,
                        duration,
                        duration,
                        true
                    )
                }
            }
        }
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }

    override fun onPlayerError(error: PlaybackException) {
        // Até 3 re-tentativas automáticas silenciosas antes de exibir o erro
        if (retryCount.intValue < 3) {
            retryCount.intValue++
            isBuffering.value = true
            playbackError.value = null
            // After an error the player sits idle until prepare is called, so it first seeks to
            // the default position, then re-prepares and resumes.
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            exoPlayer.play()
        } else {
            isBuffering.value = false
            // The message falls back to fixed text when the exception carries no message.
            playbackError.value = "Falha ao reproduzir fluxo: ${error.message ?: "Erro de rede/transmissão"}"
        }
    }
}
