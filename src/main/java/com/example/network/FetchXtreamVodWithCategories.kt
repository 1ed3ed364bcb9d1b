/*
 * Loads VOD categories and then movies on the IO dispatcher, giving both back as an
 * XtreamVodResult. The category request runs first: its response fills vodCategoryMap, which
 * streamParseMovies receives, and a successful response sets where the movie request begins. The
 * movie body is parsed from a stream rather than read as one string.
 */
package com.example.network

import android.util.Log
import com.example.model.Movie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Busca categorias VOD, depois filmes via [streamParseMovies] (streaming).
 */
suspend fun OrbyPanelClient.fetchXtreamVodWithCategories(
    baseUrl: String,
    user: String,
    pass: String
): XtreamVodResult = withContext(Dispatchers.IO) {
    val movies = mutableListOf<Movie>()
    val categories = mutableListOf<String>()
    val originBase = baseUrl.ifBlank { "https://panel.example" }.trimEnd('/')
    var workingBaseUrl = originBase

    val vodCategoryMap = mutableMapOf<String, String>()
    try {
        val catQuery = "player_api.php?username=$user&password=$pass&action=get_vod_categories"
        val (catRes, activeBase) = executeXtreamRequestWithFallback(workingBaseUrl, catQuery)
        if (catRes != null && catRes.isSuccessful) {
            workingBaseUrl = activeBase
            parseCategoriesJson(catRes.body?.string() ?: "", vodCategoryMap, categories)
        }
    } catch (t: Throwable) {
        Log.w("OrbyPanelClient", "Aviso categorias VOD: ${t.message}")
    }

    try {
        val vodQuery = "player_api.php?username=$user&password=$pass&action=get_vod_streams"
        val (vodRes, activeBase) = executeXtreamRequestWithFallback(workingBaseUrl, vodQuery)
        if (vodRes != null && vodRes.isSuccessful) {
            val stream = vodRes.body?.byteStream() ?: return@withContext XtreamVodResult(movies, categories)
            stream.use { input ->
                movies.addAll(streamParseMovies(input, activeBase, user, pass, vodCategoryMap))
            }
        }
    } catch (t: Throwable) {
        // Any error here, including one thrown mid-parse, leaves movies empty, since addAll runs
        // only after streamParseMovies returns; the categories are still returned.
        Log.e("OrbyPanelClient", "Erro ao carregar filmes Xtream", t)
    }

    XtreamVodResult(movies, categories)
}
