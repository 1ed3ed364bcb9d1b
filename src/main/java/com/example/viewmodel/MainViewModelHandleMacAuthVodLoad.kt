/*
 * Loads the movie and series catalogs after a panel login, publishes each into the MainViewModel
 * UI state as it arrives, then saves everything to the local cache. Movies are fetched and shown
 * first, then series; only after both succeed are the channels, movies, series, the three category
 * lists and the account details saved. initialMovies and initialSeries stand in when a fetch
 * returns nothing, and low-RAM devices get longer pauses and shorter lists. If the series fetch
 * throws, the movies already published stay in place but the cache is not saved.
 */
package com.example.viewmodel

import android.content.Context
import android.util.Log
import com.example.data.CachedAccount
import com.example.data.LocalCacheHelper
import com.example.model.Channel
import com.example.model.Movie
import com.example.model.Series
import com.example.network.OrbyPanelClient
import com.example.network.PanelAuthResponse
import com.example.network.fetchXtreamSeriesWithCategories
import com.example.network.fetchXtreamVodWithCategories
import com.example.util.DeviceMemoryOptimizer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun handleMacAuthVodLoad(
    appContext: Context,
    activeDns: String,
    activeUser: String,
    activePass: String,
    initialMovies: List<Movie>,
    model: MainViewModel,
    initialSeries: List<Series>,
    auth: PanelAuthResponse,
    finalChannels: List<Channel>,
    combinedChannelCategories: List<String>
) {
    try {
        val isLowRam = DeviceMemoryOptimizer.isLowRamDevice(appContext)
        val safeLimit = DeviceMemoryOptimizer.getSafeListLimit(appContext)
        // Low-RAM devices wait 1200 ms before the first fetch and all others wait 300 ms.
        delay(if (isLowRam) 1200L else 300L)

        // ════════════════════════════════════════════════
        // ETAPA 1: Carregar FILMES PRIMEIRO
        // ════════════════════════════════════════════════
        val movResult = OrbyPanelClient.fetchXtreamVodWithCategories(activeDns, activeUser, activePass)
        // A movie fetch that returns nothing falls back to the list passed in, so an empty reply
        // does not clear movies that are already known.
        val rawMov = if (movResult.movies.isNotEmpty()) movResult.movies else initialMovies
        // Only low-RAM devices are capped: with a safeLimit of 2000, a list of 5000 movies is cut
        // to its first 2000.
        val finalMov = if (isLowRam) rawMov.take(safeLimit) else rawMov
        
        // The list is empty only when the panel sent no categories and no movies remain; otherwise
        // the panel categories come first, followed by those extracted from the movies, and the
        // whole list goes through sortWithFavoritesFirst.
        val combinedMovieCategories = if (movResult.categories.isEmpty() && finalMov.isEmpty()) emptyList()
            else model.sortWithFavoritesFirst(movResult.categories + model.extractMovieCategories(finalMov))

        // Movies are published before series are requested, so the UI can show them while the
        // series fetch runs.
        model._uiState.update {
            it.copy(
                movieList = finalMov,
                movieCategories = combinedMovieCategories,
                connectionStatus = "Dispositivo Ativo (${finalChannels.size} canais • ${finalMov.size} filmes)"
            )
        }

        // Limpeza de memória após carregar os filmes em dispositivos com pouca RAM
        if (isLowRam) {
            // Only on low-RAM devices, this waits 600 ms and then requests garbage collection
            // before the series fetch.
            delay(600)
            System.gc()
        }

        // ════════════════════════════════════════════════
        // ETAPA 2: Carregar SÉRIES DEPOIS
        // ════════════════════════════════════════════════
        val serResult = OrbyPanelClient.fetchXtreamSeriesWithCategories(activeDns, activeUser, activePass)
        val rawSer = if (serResult.series.isNotEmpty()) serResult.series else initialSeries
        // Series get half the movie cap: a safeLimit of 2000 keeps at most 1000 series, and
        // integer division means a safeLimit of 1 keeps none.
        val finalSer = if (isLowRam) rawSer.take(safeLimit / 2) else rawSer
        
        val combinedSeriesCategories = if (serResult.categories.isEmpty() && finalSer.isEmpty()) emptyList()
            else model.sortWithFavoritesFirst(serResult.categories + model.extractSeriesCategories(finalSer))

        // This status string replaces the movies-only one and adds the series count.
        model._uiState.update {
            it.copy(
                seriesList = finalSer,
                seriesCategories = combinedSeriesCategories,
                connectionStatus = "Dispositivo Ativo (${finalChannels.size} canais • ${finalMov.size} filmes • ${finalSer.size} séries)"
            )
        }

        // ════════════════════════════════════════════════
        // PERSISTIR NO CACHE
        // ════════════════════════════════════════════════
        LocalCacheHelper.saveFullCache(
            appContext,
            CachedAccount(
                mac = model._uiState.value.macAddress,
                clientName = auth.nome ?: "Cliente Lumivo",
                expiry = auth.vencimento ?: "Ilimitado",
                dns = activeDns,
                username = activeUser,
                password = activePass,
                m3uUrl = auth.m3uUrl,
                whatsappUrl = auth.whatsappUrl,
                wallpaperUrl = auth.wallpaper ?: model._uiState.value.wallpaperUrl
            ),
            finalChannels, 
            finalMov, 
            finalSer,
            combinedChannelCategories,
            combinedMovieCategories,
            combinedSeriesCategories
        )
    } catch (e: Exception) {
        // Cancellation is rethrown so that it still reaches the caller's coroutine, and every
        // other exception is only logged.
        if (e is CancellationException) throw e
        Log.w("MainViewModel", "Carregamento assíncrono de VOD finalizado com cache/fallback: ${e.message}")
    }
}
