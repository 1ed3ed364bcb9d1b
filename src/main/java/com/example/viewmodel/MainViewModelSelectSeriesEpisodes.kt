/*
 * Fetches the full season list of one series from the panel and, when it is not empty, places the
 * updated series into both the series list and the current selection. An empty result or any
 * exception leaves the UI state untouched, and exceptions are only logged.
 */
package com.example.viewmodel

import android.util.Log
import com.example.model.Series
import com.example.network.OrbyPanelClient
import com.example.network.fetchSeriesInfo
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.selectSeriesEpisodes(
    activeDns: String,
    user: String,
    pass: String,
    series: Series
) {
    try {
        val fullSeasons = OrbyPanelClient.fetchSeriesInfo(activeDns, user, pass, series.id)
        if (fullSeasons.isNotEmpty()) {
            val updatedSeries = series.copy(seasons = fullSeasons)
            
            _uiState.update { current ->
                val updatedSeriesList = current.seriesList.map {
                    // Entries are matched by id, so every entry with that id is replaced and all
                    // others are kept as they are.
                    if (it.id == series.id) updatedSeries else it
                }
                
                // Keep the selected season if it still exists, otherwise fall back to the first one
                val targetSeason = if (fullSeasons.any { s -> s.seasonNumber == current.selectedSeriesSeasonNumber }) current.selectedSeriesSeasonNumber else fullSeasons.firstOrNull()?.seasonNumber ?: 1
                
                // With season 3 selected and new seasons 1 and 2, targetSeason becomes 1; if
                // season 2 were selected, it would stay 2.
                current.copy(
                    seriesList = updatedSeriesList,
                    selectedSeries = updatedSeries,
                    selectedSeriesSeasonNumber = targetSeason
                )
            }
        }
    } catch (e: Exception) {
        Log.w("MainViewModel", "Erro ao carregar episódios da série", e)
    }
}
