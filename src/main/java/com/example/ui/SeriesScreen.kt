/*
 * Shows the series catalogue with the same filter, header, chips and poster grid as the movie
 * screen, plus a detail view of seasons and episodes. The selected series and season number come
 * from UiState. The detail sorts the seasons, picks the chosen one or falls back to the first, and
 * lists its episodes, sending each tap to MainViewModel. Episode progress is read from the same
 * playbackProgressMap the movie screen uses.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.Episode
import com.example.model.Series
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.SeasonNumberComparator
import com.example.viewmodel.UiState

@Composable
fun SeriesScreen(viewModel: MainViewModel, state: UiState, modifier: Modifier = Modifier) {
    BackHandler { viewModel.goBack() }
    val category = state.selectedSeriesCategory
    val series = remember(state.seriesList, category, state.favoriteSeriesIds) {
        filterByCategory(state.seriesList, category, state.favoriteSeriesIds, { it.id }, { it.category })
    }
    Column(modifier.background(SlateBackground)) {
        ScreenHeader("Séries", "${series.size} de ${state.seriesList.size}") { viewModel.goBack() }
        CategoryChips(state.seriesCategories.ifEmpty { DefaultCategories }, category) { viewModel.selectSeriesCategory(it) }
        val selected = state.selectedSeries
        // As with movies, the detail needs both the open flag and a selected series; otherwise the
        // grid shows.
        if (state.seriesDetailOpen && selected != null) {
            SeriesDetail(viewModel, state, selected)
        } else {
            // Series tiles pass null progress, so the grid shows no progress mark; progress
            // appears per episode in the detail.
            PosterGrid(series, { (it as Series).id }) { item ->
                PosterTile(item.title, item.posterUrl, item.id in state.favoriteSeriesIds, null) { viewModel.selectSeries(item) }
            }
        }
    }
}

@Composable
private fun SeriesDetail(viewModel: MainViewModel, state: UiState, series: Series) {
    val isFavorite = series.id in state.favoriteSeriesIds
    // A sorted copy is made on each recomposition; its order sets both the chip order and which
    // season is the fallback.
    val seasons = series.seasons.sortedWith(SeasonNumberComparator())
    // If no season matches the stored number, the first sorted season is used; season is null only
    // when the series has no seasons.
    val season = seasons.find { it.seasonNumber == state.selectedSeriesSeasonNumber } ?: seasons.firstOrNull()
    Row(Modifier.padding(20.dp)) {
        DetailPoster(series.posterUrl, series.title)
        Spacer(Modifier.width(20.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(series.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(listOf(series.year, series.rating.takeIf { it.isNotBlank() }?.let { "⭐ $it" }).filter { !it.isNullOrBlank() }.joinToString(" • "), color = Color(0xFF94A3B8), fontSize = 13.sp)
            Text(series.description, color = Color(0xFFE2E8F0), fontSize = 13.sp, maxLines = 3)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = { viewModel.toggleFavoriteSeries(series.id) }) { Text(if (isFavorite) "Remover dos Favoritos" else "Favoritar") }
                OutlinedButton(onClick = { viewModel.closeSeriesDetail() }) { Text("Voltar") }
            }
            // With no seasons, season is also null, so only this loading text shows and the
            // episode list below is skipped.
            if (seasons.isEmpty()) {
                Text("Carregando temporadas...", color = Color(0xFF94A3B8), fontSize = 13.sp)
            } else {
                // Labels are built as 'Temporada N' and parsed back by removing the same prefix,
                // so 'Temporada 2' gives 2; both places must keep the same format for toInt to
                // succeed. Because seasons is non-empty here, season is never null, so the
                // selected label always holds a number.
                CategoryChips(seasons.map { "Temporada ${it.seasonNumber}" }, "Temporada ${season?.seasonNumber}") { label ->
                    viewModel.selectSeriesSeason(label.removePrefix("Temporada ").toInt())
                }
            }
            season?.let { current ->
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Episode ids serve as lazy keys and must be unique within the season.
                    items(
                        count = current.episodes.size,
                        key = ItemKeyLookup({ (it as Episode).id }, current.episodes),
                        contentType = ItemContentTypeLookup(NullItemType, current.episodes)
                    ) { index ->
                        val episode = current.episodes[index]
                        // The season number comes from the displayed season rather than
                        // state.selectedSeriesSeasonNumber, so it stays correct when the fallback
                        // season is the one shown.
                        FocusTile(onClick = { viewModel.playEpisode(series, current.seasonNumber, episode) }, modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(10.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Default.PlayArrow, contentDescription = null, tint = SkyAccent)
                                    Text("E${episode.episodeNumber} • ${episode.title}", color = Color.White, fontSize = 13.sp)
                                }
                                // Looked up by episode id in the same map the movie screen reads
                                // by movie id.
                                ProgressMark(state.playbackProgressMap[episode.id])
                            }
                        }
                    }
                }
            }
        }
    }
}
