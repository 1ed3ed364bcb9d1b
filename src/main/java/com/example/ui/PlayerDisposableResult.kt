/*
 * Runs when the effect leaves composition. It saves watch progress for non-live content with an
 * id, then detaches the listener and releases the player. Progress is read before release because
 * the player cannot be queried afterwards.
 */
package com.example.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.PlayerState

/**
 * Resultado da DisposableEffect para desalocar o player de forma limpa ao fechar.
 */
internal class PlayerDisposableResult(
    private val playerState: PlayerState,
    private val exoPlayer: ExoPlayer,
    private val viewModel: MainViewModel,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        if (!playerState.isLive && playerState.contentId.isNotBlank()) {
            val position = exoPlayer.currentPosition.coerceAtLeast(0L)
            val duration = exoPlayer.duration.coerceAtLeast(0L)
            // The 90% threshold means that with a duration of 100000 ms, any position of 90000 ms
            // or more counts as completed. A zero duration never does.
            val completed = duration > 0L && position >= duration * 0.90f
            viewModel.updatePlaybackProgress(
                playerState.contentId,
                playerState.title,
                position,
                duration,
                completed
            )
        }
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
