/*
 * Shows the live channel catalog by folder and subfolder, in a list or grid, with a muted live
 * preview and favorites. LiveChannelsScreen derives folder chips, subfolder chips and the filtered
 * list from UiState through CategoryParser. The FAVORITES folder is matched by favorite ids
 * instead of categories. Portrait shows one list; landscape pairs a list or two-column grid with
 * ChannelLivePreviewPanel. On low-RAM devices both lists start with one chunk and hand growth to
 * the load-more helpers on scroll. Selection, playback and favorite changes go to MainViewModel
 * through action objects passed as click handlers, and the view model's selected channel drives
 * the preview.
 */
package com.example.ui

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.model.Channel
import com.example.util.CategoryParser
import com.example.util.DeviceMemoryOptimizer
import com.example.util.LuminousCircleButton
import com.example.util.VerdeMar
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.UiState
import kotlinx.coroutines.launch

/**
 * The pseudo-folder name is compared by exact text with CategoryParser's folder names and with
 * selectedChannelCategory.
 */
private const val FAVORITES = "⭐ Favoritos"

/**
 * Also owns the scroll position of the shared channel list, restoring it from the view model on
 * entry.
 */
@Composable
fun LiveChannelsScreen(viewModel: MainViewModel, state: UiState, modifier: Modifier = Modifier) {
    // Back always calls goBack here, unlike the dashboard, which checks the history first.
    BackHandler { viewModel.goBack() }
    val context = LocalContext.current
    // Both memory figures are read once and kept while this screen stays composed.
    val isLowRam = remember { DeviceMemoryOptimizer.isLowRamDevice(context) }
    val chunkSize = remember { DeviceMemoryOptimizer.getProgressiveChunkSize(context) }
    // Read on every composition, so rotating the device switches between the two layouts.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Subfolder selection is local to this screen and starts at "Todas as Subpastas". When chips
    // are highlighted below, null counts as that same value.
    val selectedSubFolder = remember { mutableStateOf<String?>("Todas as Subpastas") }
    val channelViewMode = remember { mutableStateOf(ChannelViewMode.LIST) }
    val folder = state.selectedChannelCategory

    // Recomputed when categories, channels or favorites change. The favorites count uses the id
    // set; other folders count category matches with no subfolder filter. Each count scans every
    // channel.
    val folders = remember(state.channelCategories, state.channelList, state.favoriteChannelIds) {
        CategoryParser.extractMainFolders(state.channelCategories).map { name ->
            IboCategoryItem(
                name,
                when (name) {
                    FAVORITES -> state.channelList.count { it.id in state.favoriteChannelIds }
                    else -> state.channelList.count { CategoryParser.matches(it.category, name, null) }
                }
            )
        }
    }
    // Depends only on the category list and the current folder, not on the channel list.
    val subFolders = remember(state.channelCategories, folder) { CategoryParser.extractSubFolders(state.channelCategories, folder) }
    // The favorites folder ignores the subfolder selection. The key includes the selection, so
    // picking another chip refilters.
    val filteredChannels = remember(state.channelList, folder, selectedSubFolder.value, state.favoriteChannelIds) {
        if (folder == FAVORITES) state.channelList.filter { it.id in state.favoriteChannelIds }
        else state.channelList.filter { CategoryParser.matches(it.category, folder, selectedSubFolder.value) }
    }

    // Starts from the scroll position saved in the view model. The same list state is used by both
    // the portrait and landscape lists.
    val channelsListState = rememberLazyListState(viewModel.liveChannelsScrollIndex, viewModel.liveChannelsScrollOffset)
    DisposableEffect(Unit) { LiveChannelsScrollSaver(viewModel, channelsListState) }

    Column(modifier.background(SlateBackground)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header count is the filtered size, not the full channel total.
            Box(Modifier.weight(1f)) { ScreenHeader("TV Ao Vivo", "${filteredChannels.size} canais") { viewModel.goBack() } }
            // The icon and label name the mode the tap switches to. The mode is a plain remember,
            // so it resets once this screen leaves composition.
            LuminousCircleButton(
                icon = if (channelViewMode.value == ChannelViewMode.LIST) Icons.Default.GridView else Icons.AutoMirrored.Filled.ViewList,
                contentDescription = if (channelViewMode.value == ChannelViewMode.LIST) "Ver em grade" else "Ver em lista",
                onClick = { channelViewMode.value = if (channelViewMode.value == ChannelViewMode.LIST) ChannelViewMode.GRID else ChannelViewMode.LIST },
                modifier = Modifier.padding(end = 16.dp)
            )
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A folder chip is highlighted when its name equals the selected category held in
            // state.
            items(folders) { item ->
                val isSelected = item.name == folder
                FocusTile(onClick = SelectAllSubFoldersAction(viewModel, item.name, selectedSubFolder), background = if (isSelected) Color(0xFF0369A1) else SlatePanel) {
                    FolderChipLabel(item.name, item.count, isSelected)
                }
            }
        }
        // The subfolder row is left out entirely when the current folder has none.
        if (subFolders.isNotEmpty()) {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(subFolders) { sub ->
                    val isSelected = sub == (selectedSubFolder.value ?: "Todas as Subpastas")
                    FocusTile(onClick = SelectSubFolderAction(sub, selectedSubFolder), background = if (isSelected) Color(0xFF0F766E) else SlatePanel) {
                        SubFolderLabel(sub, isSelected)
                    }
                }
            }
        }
        // channelViewMode is used only by the landscape branch, and the preview panel appears only
        // in landscape.
        if (isPortrait) {
            PortraitChannelList(viewModel, state, filteredChannels, isLowRam, chunkSize, channelsListState)
        } else {
            Row(Modifier.padding(12.dp)) {
                // The list takes 55% of the width and the preview 45%.
                LandscapeChannelList(viewModel, state, filteredChannels, isLowRam, chunkSize, channelViewMode, channelsListState, Modifier.weight(0.55f))
                Spacer(Modifier.width(12.dp))
                ChannelLivePreviewPanel(viewModel, state, Modifier.weight(0.45f))
            }
        }
    }
}

/**
 * Shows the filtered channels as either a list or a two-column grid, depending on channelViewMode,
 * growing in chunks on low-RAM devices.
 */
@Composable
private fun LandscapeChannelList(
    viewModel: MainViewModel,
    state: UiState,
    filteredChannels: List<Channel>,
    isLowRam: Boolean,
    chunkSize: Int,
    channelViewMode: MutableState<ChannelViewMode>,
    channelsListState: LazyListState,
    modifier: Modifier
) {
    // The grid state lives only here and is not saved in the view model, unlike the list state.
    val channelsGridState = rememberLazyGridState()
    // Em aparelhos com pouca RAM a lista começa com um bloco e cresce com a rolagem
    val displayedLandscapeCount = remember(filteredChannels) {
        // Keyed on filteredChannels, so changing folder resets the count. With chunkSize 50, 400
        // channels start at 50 and 30 channels start at 30.
        mutableStateOf(if (isLowRam) minOf(chunkSize, filteredChannels.size) else filteredChannels.size)
    }
    // Restarts whenever the filtered list changes. snapshotFlow emits the first visible index of
    // both the list and the grid on each change, and the decision to grow is left to
    // loadMoreLandscapeChannels.
    LaunchedEffect(filteredChannels) {
        snapshotFlow { channelsListState.firstVisibleItemIndex to channelsGridState.firstVisibleItemIndex }.collect {
            loadMoreLandscapeChannels(channelsListState, channelsGridState, isLowRam, filteredChannels, chunkSize, channelViewMode, displayedLandscapeCount)
        }
    }
    // take clamps to the list size, so a count above it just shows everything.
    val shown = filteredChannels.take(displayedLandscapeCount.value)
    if (channelViewMode.value == ChannelViewMode.LIST) {
        LazyColumn(state = channelsListState, modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Items are keyed by channel id. Compose lazy lists require unique keys, so a repeated
            // id in shown fails at runtime.
            items(count = shown.size, key = ItemKeyLookup({ (it as Channel).id }, shown), contentType = ItemContentTypeLookup(NullItemType, shown)) { index ->
                val channel = shown[index]
                // Selection is compared by id with the view model's selected channel, so it
                // survives list rebuilds.
                val isSelected = channel.id == state.selectedChannel?.id
                ChannelRow(
                    channel, isSelected, channel.id in state.favoriteChannelIds,
                    onClick = RowPlayOrSelectAction(isSelected, viewModel, channel),
                    onPlay = RowPlayAction(viewModel, channel),
                    onFavorite = RowToggleFavoriteAction(viewModel, channel)
                )
            }
        }
    } else {
        // Two fixed columns. Each tile shows a 16:9 logo, the name on one ellipsized line, and
        // play and favorite buttons.
        LazyVerticalGrid(columns = GridCells.Fixed(2), state = channelsGridState, modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(count = shown.size, key = ItemKeyLookup({ (it as Channel).id }, shown), contentType = ItemContentTypeLookup(NullItemType, shown)) { index ->
                val channel = shown[index]
                val isSelected = channel.id == state.selectedChannel?.id
                FocusTile(onClick = TilePlayOrSelectAction(isSelected, viewModel, channel), background = if (isSelected) Color(0xFF0C4A6E) else SlatePanel) {
                    Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        AsyncImage(model = channel.logoUrl, contentDescription = channel.name, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f))
                        Text(channel.name, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Row {
                            IconButton(onClick = TilePlayAction(viewModel, channel)) { Icon(Icons.Default.PlayArrow, contentDescription = "Assistir", tint = SkyAccent) }
                            FavoriteButton(channel.id in state.favoriteChannelIds, TileToggleFavoriteAction(viewModel, channel))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Portrait variant: a single list with no grid mode and no preview, chunked like the landscape
 * list.
 */
@Composable
private fun PortraitChannelList(
    viewModel: MainViewModel,
    state: UiState,
    filteredChannels: List<Channel>,
    isLowRam: Boolean,
    chunkSize: Int,
    portraitListState: LazyListState
) {
    // Same chunking rule as the landscape list, with its own counter that resets when the filtered
    // list changes.
    val displayedPortraitCount = remember(filteredChannels) {
        mutableStateOf(if (isLowRam) minOf(chunkSize, filteredChannels.size) else filteredChannels.size)
    }
    LaunchedEffect(filteredChannels) {
        // Only the list's first visible index is observed, since there is no grid in portrait.
        snapshotFlow { portraitListState.firstVisibleItemIndex }.collect {
            loadMorePortraitChannels(isLowRam, portraitListState, filteredChannels, chunkSize, displayedPortraitCount)
        }
    }
    val shown = filteredChannels.take(displayedPortraitCount.value)
    LazyColumn(state = portraitListState, contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(count = shown.size, key = ItemKeyLookup({ (it as Channel).id }, shown), contentType = ItemContentTypeLookup(NullItemType, shown)) { index ->
            val channel = shown[index]
            val isSelected = channel.id == state.selectedChannel?.id
            ChannelRow(
                channel, isSelected, channel.id in state.favoriteChannelIds,
                onClick = PlayOrSelectChannelAction(isSelected, viewModel, channel),
                onPlay = PlayChannelAction(viewModel, channel),
                onFavorite = ToggleFavoriteAction(viewModel, channel)
            )
        }
    }
}

/**
 * One channel line whose whole area is a FocusTile. The play and favorite icons inside are
 * separate click targets with their own handlers.
 */
@Composable
private fun ChannelRow(channel: Channel, isSelected: Boolean, isFavorite: Boolean, onClick: () -> Unit, onPlay: () -> Unit, onFavorite: () -> Unit) {
    // The selected row uses a distinct background, matching the grid tile color for the same
    // state.
    FocusTile(onClick = onClick, modifier = Modifier.fillMaxWidth(), background = if (isSelected) Color(0xFF0C4A6E) else SlatePanel) {
        Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(model = channel.logoUrl, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.size(48.dp, 32.dp))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(channel.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The second line shows the current program text from epgNow.
                Text(channel.epgNow, color = Color(0xFF94A3B8), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = onPlay) { Icon(Icons.Default.PlayArrow, contentDescription = "Assistir", tint = SkyAccent) }
            FavoriteButton(isFavorite, onFavorite)
        }
    }
}

/**
 * Star toggle whose icon, label and tint all follow isFavorite: filled when set, outlined
 * otherwise.
 */
@Composable
private fun FavoriteButton(isFavorite: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(
            if (isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
            contentDescription = if (isFavorite) "Remover dos favoritos" else "Favoritar",
            tint = if (isFavorite) Color(0xFFFACC15) else Color(0xFF64748B)
        )
    }
}

/** Prévia do canal selecionado: vídeo ao vivo sem som ou o logo, e as ações do canal. */
@Composable
internal fun ChannelLivePreviewPanel(viewModel: MainViewModel, state: UiState, modifier: Modifier = Modifier) {
    // Reads the selection from state rather than taking a channel argument, so any screen holding
    // UiState can show it.
    val channel = state.selectedChannel
    // With no selection, a placeholder is shown and the function returns before any remember call.
    // The state below is therefore created only once a channel exists.
    if (channel == null) {
        Box(modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)).background(SlatePanel), contentAlignment = Alignment.Center) {
            Text("Selecione um canal para ver a prévia", color = Color(0xFF94A3B8), fontSize = 13.sp)
        }
        return
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The display mode, scale mode and downloading flag are not keyed to the channel, so they
    // carry over to the next selected channel.
    val displayMode = remember { mutableStateOf(PreviewDisplayMode.VIDEO_LIVE) }
    val scaleMode = remember { mutableStateOf(PreviewScaleMode.FIT) }
    // These four states are keyed by channel id and reset whenever a different channel is
    // selected.
    val isPreviewBuffering = remember(channel.id) { mutableStateOf(false) }
    val isVideoReady = remember(channel.id) { mutableStateOf(false) }
    val streamError = remember(channel.id) { mutableStateOf<String?>(null) }
    val isDownloadingImage = remember { mutableStateOf(false) }
    val downloadSuccessMessage = remember(channel.id) { mutableStateOf<String?>(null) }
    val isFavorite = channel.id in state.favoriteChannelIds

    Column(
        modifier.clip(RoundedCornerShape(12.dp)).background(SlatePanel).padding(12.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp)).background(Color.Black), contentAlignment = Alignment.Center) {
            // O player da prévia só existe enquanto o player de tela cheia está fechado
            if (displayMode.value == PreviewDisplayMode.VIDEO_LIVE && state.playerState == null) {
                // A new muted player is made per channel id with the smaller preview buffer. It is
                // remembered inside this branch, so opening full screen or switching to the logo
                // drops it, and returning creates a new one.
                val previewExoPlayer = remember(channel.id) {
                    val loadControl = DefaultLoadControl.Builder()
                        .setTargetBufferBytes(DeviceMemoryOptimizer.getExoPlayerTargetBufferBytes(context, isPreview = true))
                        .build()
                    ExoPlayer.Builder(context).setLoadControl(loadControl).build().apply {
                        volume = 0f
                        setMediaItem(MediaItem.fromUri(channel.streamUrl))
                        prepare()
                        playWhenReady = true
                    }
                }
                // One listener per preview player. PreviewPlayerDisposable is returned as the
                // effect's dispose result.
                DisposableEffect(previewExoPlayer) {
                    val listener = PreviewPlayerListener(isPreviewBuffering, isVideoReady, streamError)
                    previewExoPlayer.addListener(listener)
                    PreviewPlayerDisposable(previewExoPlayer, listener)
                }
                AndroidView(
                    factory = { PlayerView(it).apply { useController = false } },
                    update = {
                        it.player = previewExoPlayer
                        it.resizeMode = if (scaleMode.value == PreviewScaleMode.FIT) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    },
                    modifier = Modifier.fillMaxSize()
                )
                if (isPreviewBuffering.value) CircularProgressIndicator(color = VerdeMar, modifier = Modifier.size(28.dp))
                streamError.value?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp) }
            } else {
                // Used in logo mode and while the full-screen player is open. The scale mode maps
                // FIT to Fit and CROP to Crop, matching the video choice.
                AsyncImage(
                    model = channel.logoUrl,
                    contentDescription = channel.name,
                    contentScale = if (scaleMode.value == PreviewScaleMode.FIT) ContentScale.Fit else ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
        Row {
            // Each button's label names the mode that tapping switches to.
            TextButton(onClick = {
                displayMode.value = if (displayMode.value == PreviewDisplayMode.VIDEO_LIVE) PreviewDisplayMode.IMAGE_ONLY else PreviewDisplayMode.VIDEO_LIVE
            }) { Text(if (displayMode.value == PreviewDisplayMode.VIDEO_LIVE) "Mostrar logo" else "Mostrar vídeo") }
            TextButton(onClick = {
                scaleMode.value = if (scaleMode.value == PreviewScaleMode.FIT) PreviewScaleMode.CROP else PreviewScaleMode.FIT
            }) { Text(if (scaleMode.value == PreviewScaleMode.FIT) "Preencher" else "Ajustar") }
        }
        Text(channel.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The line joins category and resolution with a bullet.
        Text("${channel.category} • ${channel.resolution}", color = Color(0xFF94A3B8), fontSize = 12.sp)
        Text("Agora: ${channel.epgNow}", color = Color(0xFFE2E8F0), fontSize = 12.sp)
        Text("A seguir: ${channel.epgNext}", color = Color(0xFF94A3B8), fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Uses the same PlayChannelAction as the portrait list's play icon.
            Button(onClick = PlayChannelAction(viewModel, channel)) {
                Icon(Icons.Default.PlayArrow, contentDescription = null)
                Text("Tela cheia")
            }
            FavoriteButton(isFavorite, ToggleFavoriteAction(viewModel, channel))
            // Disabled while a save runs, so only one is in flight at a time. The coroutine runs
            // in the panel's composition scope, which cancels it when the panel leaves
            // composition.
            OutlinedButton(
                enabled = !isDownloadingImage.value,
                onClick = {
                    isDownloadingImage.value = true
                    downloadSuccessMessage.value = null
                    scope.launch {
                        // Logo mode saves through downloadChannelPreviewImage, and video mode
                        // through saveChannelPreviewToGallery. Both receive the flag and message
                        // states.
                        if (displayMode.value == PreviewDisplayMode.IMAGE_ONLY) downloadChannelPreviewImage(context, channel, isDownloadingImage, downloadSuccessMessage)
                        else saveChannelPreviewToGallery(context, channel, isDownloadingImage, downloadSuccessMessage)
                    }
                }
            ) {
                if (isDownloadingImage.value) CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                else Icon(Icons.Default.Download, contentDescription = null)
                Text("Salvar imagem")
            }
        }
        // The success message is shown when set and cleared each time a new save starts.
        downloadSuccessMessage.value?.let { Text(it, color = Color(0xFF34D399), fontSize = 12.sp) }
    }
}
