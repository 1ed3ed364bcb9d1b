/*
 * Plays one PlayerState full screen with ExoPlayer and draws its own overlay controls. The player
 * and every flag are remembered with playerState as the key, so a PlayerState that is not equal
 * (for example after playNextEpisode) gets a fresh player and fresh flags. The mutable states are
 * handed to FullscreenPlayerListener, which is registered in a DisposableEffect. This composable
 * reads those states to show buffering, errors, play or pause and the next-episode offer, and
 * writes only the ones its own taps reset. The system back press and the on-screen back button
 * both call closePlayer.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.util.DeviceMemoryOptimizer
import com.example.util.LuminousCircleButton
import com.example.util.VerdeMar
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.PlayerState

@Composable
fun FullscreenPlayerScreen(viewModel: MainViewModel, playerState: PlayerState, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Starts true, so the spinner shows from the first frame of each new PlayerState.
    val isBuffering = remember(playerState) { mutableStateOf(true) }
    val duration = remember(playerState) { mutableLongStateOf(0L) }
    val playbackError = remember(playerState) { mutableStateOf<String?>(null) }
    // Handed to the listener. The retry button resets it to 0 before preparing again.
    val retryCount = remember(playerState) { mutableIntStateOf(0) }
    val isEnded = remember(playerState) { mutableStateOf(false) }
    val isControlsVisible = remember(playerState) { mutableStateOf(true) }
    val isPlaying = remember(playerState) { mutableStateOf(false) }

    // Buffer do player dimensionado pela memória do aparelho
    val exoPlayer = remember(playerState) {
        // The target buffer size comes from the device-memory helper without the preview flag that
        // the channel preview passes.
        val loadControl = DefaultLoadControl.Builder()
            .setTargetBufferBytes(DeviceMemoryOptimizer.getExoPlayerTargetBufferBytes(context))
            .build()
        ExoPlayer.Builder(context).setLoadControl(loadControl).build().apply {
            // Starts at startPositionMs. prepare with playWhenReady begins loading and playing as
            // soon as the player is created.
            setMediaItem(MediaItem.fromUri(playerState.streamUrl), playerState.startPositionMs)
            prepare()
            playWhenReady = true
        }
    }
    // Keyed on the player, so each new player gets its own listener. PlayerDisposableResult is
    // returned as the effect's dispose result.
    DisposableEffect(exoPlayer) {
        val listener = FullscreenPlayerListener(
            exoPlayer, playerState, viewModel, isBuffering, duration, playbackError,
            retryCount, isEnded, isControlsVisible, isPlaying
        )
        exoPlayer.addListener(listener)
        PlayerDisposableResult(playerState, exoPlayer, viewModel, listener)
    }
    // Unlike the list screens, back here always closes the player rather than walking the
    // navigation history.
    BackHandler { viewModel.closePlayer() }

    Box(
        modifier
            .background(Color.Black)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                // Tapping anywhere toggles the overlay. No ripple is shown because the indication
                // is null.
                isControlsVisible.value = !isControlsVisible.value
            }
    ) {
        AndroidView(
            factory = { PlayerView(it).apply { useController = false } },
            update = { it.player = exoPlayer },
            modifier = Modifier.fillMaxSize()
        )
        if (isBuffering.value) {
            CircularProgressIndicator(color = VerdeMar, modifier = Modifier.align(Alignment.Center))
        }
        playbackError.value?.let { error ->
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(error, color = Color(0xFFF87171), fontSize = 14.sp)
                // Clears the error and the retry counter, then prepare reloads the same media item
                // and play resumes it.
                Button(onClick = {
                    retryCount.intValue = 0
                    playbackError.value = null
                    exoPlayer.prepare()
                    exoPlayer.play()
                }) { Text("Tentar novamente") }
            }
        }
        if (isControlsVisible.value) {
            Row(Modifier.align(Alignment.TopStart).padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                LuminousCircleButton(Icons.AutoMirrored.Filled.ArrowBack, "Voltar", { viewModel.closePlayer() })
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(playerState.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(playerState.subtitle, color = Color(0xFF94A3B8), fontSize = 12.sp)
                }
            }
            // The icon and label follow the isPlaying state. The click checks exoPlayer.isPlaying
            // directly, so the toggle acts on the player itself.
            LuminousCircleButton(
                icon = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = if (isPlaying.value) "Pausar" else "Reproduzir",
                onClick = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() },
                size = 56.dp,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 28.dp)
            )
        }
        // Shown only after playback has ended and only when getNextEpisode returns a pair; season
        // 2 with episode number 5 reads "T2 E5". getNextEpisode is called again on each
        // recomposition while ended.
        if (isEnded.value) {
            viewModel.getNextEpisode()?.let { (season, episode) ->
                Button(onClick = { viewModel.playNextEpisode() }, modifier = Modifier.align(Alignment.BottomEnd).padding(28.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.SkipNext, contentDescription = null)
                        Text("Próximo episódio: T$season E${episode.episodeNumber}")
                    }
                }
            }
        }
    }
}
