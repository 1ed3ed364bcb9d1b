/*
 * Disposes of the preview player when its effect leaves composition.
 */
package com.example.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PreviewPlayerDisposable(
    private val previewExoPlayer: ExoPlayer,
    private val listener: PreviewPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        // Because the listener is detached before stop, the stop's state change never reaches the
        // shared states.
        previewExoPlayer.removeListener(listener)
        previewExoPlayer.stop()
        previewExoPlayer.release()
    }
}
