/*
 * Loads series categories and then the series list on the IO dispatcher, returning both in an
 * XtreamSeriesResult. The category call runs first so its map can be handed to streamParseSeries.
 * When its response is successful, the base URL that answered seeds the series request. Failures
 * in either step are logged and never thrown, leaving the lists partly or wholly empty.
 */
package com.example.network

import android.util.Log
import com.example.model.Series
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Busca categorias de série, depois séries via [streamParseSeries] (streaming).
 */
suspend fun OrbyPanelClient.fetchXtreamSeriesWithCategories(
    baseUrl: String,
    user: String,
    pass: String
): XtreamSeriesResult = withContext(Dispatchers.IO) {
    val series = mutableListOf<Series>()
    val categories = mutableListOf<String>()
    val originBase = baseUrl.ifBlank { "https://panel.example" }.trimEnd('/')
    var workingBaseUrl = originBase

    val categoryMap = mutableMapOf<String, String>()
    try {
        val catQuery = "player_api.php?username=$user&password=$pass&action=get_series_categories"
        val (catRes, activeBase) = executeXtreamRequestWithFallback(workingBaseUrl, catQuery)
        if (catRes != null && catRes.isSuccessful) {
            // Only a successful category response moves the working base; otherwise the series
            // call starts again from originBase.
            workingBaseUrl = activeBase
            parseCategoriesJson(catRes.body?.string() ?: "", categoryMap, categories)
        }
    } catch (t: Throwable) {
        Log.w("OrbyPanelClient", "Aviso categorias séries: ${t.message}")
    }

    try {
        val seriesQuery = "player_api.php?username=$user&password=$pass&action=get_series"
        val (seriesRes, activeBase) = executeXtreamRequestWithFallback(workingBaseUrl, seriesQuery)
        if (seriesRes != null && seriesRes.isSuccessful) {
            val stream = seriesRes.body?.byteStream() ?: return@withContext XtreamSeriesResult(series, categories)
            // Series are built with the base URL the series request reports rather than
            // workingBaseUrl, and use closes the stream.
            stream.use { input ->
                series.addAll(streamParseSeries(input, activeBase, user, pass, categoryMap))
            }
        }
    } catch (t: Throwable) {
        Log.e("OrbyPanelClient", "Erro ao carregar séries Xtream", t)
    }

    XtreamSeriesResult(series, categories)
}
