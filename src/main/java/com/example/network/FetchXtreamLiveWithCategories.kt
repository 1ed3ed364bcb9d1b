/*
 * Loads live categories, then live channels, on the IO dispatcher. Categories go first because the
 * map they fill is passed to streamParseChannels, and the base URL that answered becomes the
 * channel request's starting point. Each step has its own try, so errors are logged and the lists
 * filled so far are still returned.
 */
package com.example.network

import android.util.Log
import com.example.model.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Busca categorias ao vivo, depois canais via [streamParseChannels] (streaming).
 */
suspend fun OrbyPanelClient.fetchXtreamLiveWithCategories(
    baseUrl: String,
    user: String,
    pass: String
): XtreamLiveResult = withContext(Dispatchers.IO) {
    val channels = mutableListOf<Channel>()
    val categories = mutableListOf<String>()
    val originBase = baseUrl.ifBlank { "https://panel.example" }.trimEnd('/')
    var workingBaseUrl = originBase

    val categoryMap = mutableMapOf<String, String>()
    try {
        val catQuery = "player_api.php?username=$user&password=$pass&action=get_live_categories"
        val (catRes, activeBase) = executeXtreamRequestWithFallback(workingBaseUrl, catQuery)
        if (catRes != null && catRes.isSuccessful) {
            workingBaseUrl = activeBase
            parseCategoriesJson(catRes.body?.string() ?: "", categoryMap, categories)
        }
    } catch (t: Throwable) {
        Log.w("OrbyPanelClient", "Aviso categorias ao vivo: ${t.message}")
    }

    try {
        val liveQuery = "player_api.php?username=$user&password=$pass&action=get_live_streams"
        val (liveRes, activeBase) = executeXtreamRequestWithFallback(workingBaseUrl, liveQuery)
        if (liveRes != null && liveRes.isSuccessful) {
            // A missing body returns early with the categories but no channels.
            val stream = liveRes.body?.byteStream() ?: return@withContext XtreamLiveResult(channels, categories)
            stream.use { input ->
                channels.addAll(streamParseChannels(input, activeBase, user, pass, categoryMap))
            }
        }
    } catch (t: Throwable) {
        Log.e("OrbyPanelClient", "Erro ao carregar canais Xtream", t)
    }

    XtreamLiveResult(channels, categories)
}
