/*
 * Draws the home dashboard for a focus-driven TV layout and defines the colors and FocusTile that
 * the other screens in this package reuse. DashboardScreen reads everything from UiState and sends
 * every action to MainViewModel: navigation, settings, dismissing the notice and back. It takes
 * back presses only while there is navigation history. Each of the five dashboard tiles is a
 * DashboardTile wrapped around FocusTile, so focus shows as the luminous ring rather than a
 * ripple.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.util.LuminousCircleButton
import com.example.util.luminousFocusRing
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.Screen
import com.example.viewmodel.UiState

/**
 * Module-internal palette shared by the dashboard and channel screens so their panels and accents
 * match.
 */
internal val SlateBackground = Color(0xFF0F172A)
internal val SlatePanel = Color(0xFF1E293B)
internal val SkyAccent = Color(0xFF38BDF8)

/** Bloco focável com o anel luminoso, usado pelos blocos do painel, canais e capas. */
@Composable
internal fun FocusTile(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    background: Color = SlatePanel,
    content: @Composable BoxScope.() -> Unit
) {
    // The same interaction source is given to clickable and to the focus collector. That way
    // isFocused reflects the focus the clickable itself receives.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Modifier order matters here. The ring is applied before clip, so the rounded clip limits
    // only the background and content added after it. indication = null removes the press
    // feedback, leaving the ring as the only focus cue.
    Box(
        modifier = modifier
            .luminousFocusRing(isFocused)
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        content = content
    )
}

/**
 * Every tile and button is routed through viewModel, and each value shown comes from the state
 * passed in.
 */
@Composable
fun DashboardScreen(viewModel: MainViewModel, state: UiState, modifier: Modifier = Modifier) {
    // With an empty history the handler is disabled, so the back press goes to the next handler in
    // line instead of goBack.
    BackHandler(enabled = state.navigationHistory.isNotEmpty()) { viewModel.goBack() }
    Box(modifier.background(SlateBackground)) {
        state.wallpaperUrl?.let {
            // Drawn first, so it sits beneath the column. It is cropped to fill the screen at 35%
            // opacity to keep the text readable.
            AsyncImage(model = it, contentDescription = null, contentScale = ContentScale.Crop, alpha = 0.35f, modifier = Modifier.fillMaxSize())
        }
        Column(Modifier.fillMaxSize().padding(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text column the leftover width, pushing the settings button
                // to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(state.clientName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("Vencimento: ${state.accountExpiry}", color = Color(0xFF94A3B8), fontSize = 13.sp)
                    Text(state.connectionStatus, color = SkyAccent, fontSize = 12.sp)
                }
                LuminousCircleButton(Icons.Default.Settings, "Configurações", { viewModel.openSettings() })
            }
            // The remote notice box appears only when the panel sent a non-null notice.
            state.remoteNotice?.let {
                Text(it, color = Color(0xFFE2E8F0), fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp).clip(RoundedCornerShape(8.dp)).background(SlatePanel).padding(10.dp))
            }
            val notice = state.expiryNotice
            // Needs both the flag and a notice object. Whether "Dispensar" hides the banner
            // depends on how the view model updates showExpiryNotice.
            if (state.showExpiryNotice && notice != null) {
                Row(
                    Modifier.padding(top = 12.dp).fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xFF78350F)).padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(notice.message, color = Color(0xFFFDE68A), fontSize = 13.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = { viewModel.dismissExpiryNotice() }) { Text("Dispensar", color = Color.White) }
                }
            }
            // Equal-weight spacers above and below the tile row center it vertically in the space
            // left under the header.
            Spacer(Modifier.weight(1f))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The subtitles show the current list sizes, so 120 channels reads "120 canais".
                // The MAC tile shows the address itself.
                DashboardTile("TV Ao Vivo", "${state.channelList.size} canais", Icons.Default.LiveTv) { viewModel.navigateTo(Screen.LIVE_CHANNELS) }
                DashboardTile("Filmes", "${state.movieList.size} filmes", Icons.Default.Movie) { viewModel.navigateTo(Screen.MOVIES) }
                DashboardTile("Séries", "${state.seriesList.size} séries", Icons.Default.VideoLibrary) { viewModel.navigateTo(Screen.SERIES) }
                DashboardTile("Ativação MAC", state.macAddress, Icons.Default.Devices) { viewModel.navigateTo(Screen.MAC_AUTH) }
                // The settings tile and the header button both call openSettings.
                DashboardTile("Configurações", "Dispositivo e usuários", Icons.Default.Settings) { viewModel.openSettings() }
            }
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
private fun DashboardTile(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    // A fixed 150×130 dp size keeps the tiles uniform whatever the subtitle length.
    FocusTile(onClick = onClick, modifier = Modifier.size(150.dp, 130.dp)) {
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, contentDescription = null, tint = SkyAccent, modifier = Modifier.size(36.dp))
            Spacer(Modifier.height(8.dp))
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Color(0xFF94A3B8), fontSize = 11.sp)
        }
    }
}
