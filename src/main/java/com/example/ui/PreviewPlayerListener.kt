/*
 * Turns the preview player's callbacks into three Compose states that the UI reads: buffering,
 * video ready and error text. Reaching READY, rendering the first frame and starting to play all
 * set the same state: ready, not buffering, no error.
 */
package com.example.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PreviewPlayerListener(
    private val isPreviewBuffering: MutableState<Boolean>,
    private val isVideoReady: MutableState<Boolean>,
    private val streamError: MutableState<String?>
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Buffering is true only in STATE_BUFFERING, so IDLE and ENDED also clear it.
        isPreviewBuffering.value = state == Player.STATE_BUFFERING
        // The ready flag is never set back to false here, so later rebuffering shows the spinner
        // without hiding the video.
        if (state == Player.STATE_READY) {
            isVideoReady.value = true
            isPreviewBuffering.value = false
            streamError.value = null
        }
    }

    override fun onRenderedFirstFrame() {
        isVideoReady.value = true
        isPreviewBuffering.value = false
        streamError.value = null
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            isVideoReady.value = true
            isPreviewBuffering.value = false
            streamError.value = null
        }
    }
    /**
     * A playback error is the only path that clears the ready flag. It also sets the message and
     * logs the cause.
     */
    override fun onPlayerError(error: PlaybackException) {
        isPreviewBuffering.value = false
        isVideoReady.value = false
        streamError.value = "Falha ao carregar transmissão"
        Log.e("ChannelLivePreviewPanel", "Erro de playback: ${error.message}")
    }
}
