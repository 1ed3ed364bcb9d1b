/*
 * Downloads an M3U playlist with the panel client's OkHttp client and sorts its entries into live
 * channels, movies and series in one streaming pass. Each #EXTINF line sets a pending name,
 * category and logo. The next http or https line uses them to build one item, and a URL with no
 * pending name is skipped. Items are classified by keywords in the category or URL. Any thrown
 * error discards everything parsed and yields three empty lists.
 */
package com.example.network

import android.util.Log
import com.example.model.Channel
import com.example.model.Episode
import com.example.model.Movie
import com.example.model.Season
import com.example.model.Series
import java.io.BufferedReader
import java.io.InputStreamReader
import okhttp3.Request
import okhttp3.Response

/**
 * Returns the lists in channel, movie, series order; a non-success HTTP status or a missing body
 * gives empty lists without any log entry.
 */
suspend fun OrbyPanelClient.fetchM3uList(m3uUrl: String): Triple<List<Channel>, List<Movie>, List<Series>> {
    val channels = mutableListOf<Channel>()
    val movies = mutableListOf<Movie>()
    val seriesList = mutableListOf<Series>()
    // Declared outside the try so the finally block can close the response on every path,
    // including the early return when the body is missing.
    var res: Response? = null
    try {
        val req = Request.Builder()
            .url(m3uUrl)
            .addHeader("User-Agent", "OrbyPlay/5.0 (Android TV; MAC Auth)")
            .addHeader("Accept", "*/*")
            .build()
        res = client.newCall(req).execute()
        if (res.isSuccessful) {
            val stream = res.body?.byteStream() ?: return Triple(channels, movies, seriesList)
            val reader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8))
            var line: String?
            var currentName = ""
            // Fallback for entries whose #EXTINF has no group-title; it is reassigned on every
            // #EXTINF, so a category never carries over to the next entry.
            var currentCategory = "Geral"
            var currentLogo = ""
            // One id sequence is shared by all three lists, so ids are unique within a parse but
            // not contiguous within any single list.
            var idCounter = 1

            // Lidar com o Buffered Reader de streams grandes como TS/M3U
            while (reader.readLine().also { line = it } != null &&
                (channels.size < 25000 || movies.size < 15000 || seriesList.size < 8000)) {
                // The non-null assertion holds because the loop condition has just checked line.
                // Reading continues while any list is below its threshold, so it stops only when
                // all three have passed theirs.
                val p = line!!.trim()
                if (p.startsWith("#EXTINF:", ignoreCase = true)) {
                    // Regex para capturar group-title e logo
                    val groupMatch = Regex("group-title=[\"']?([^\"',\\r\\n]+)[\"']?", RegexOption.IGNORE_CASE).find(p)
                    // Matches group-title with or without quotes and stops at a quote, comma or
                    // line break; group-title="Filmes" gives Filmes, and no match falls back to
                    // Geral.
                    currentCategory = groupMatch?.groupValues?.get(1)?.trim() ?: "Geral"

                    val logoMatch = Regex("tvg-logo=[\"']([^\"']*)[\"']", RegexOption.IGNORE_CASE).find(p)
                    // Unlike group-title, tvg-logo must be quoted; an unquoted or missing logo
                    // leaves an empty string.
                    currentLogo = logoMatch?.groupValues?.get(1)?.trim() ?: ""

                    // Nome após a última vírgula
                    val commaIdx = p.lastIndexOf(',')
                    // For #EXTINF:-1 tvg-logo="a.png" group-title="Filmes",Matrix the name is
                    // Matrix; a line with no comma names the item Item plus the current counter.
                    currentName = if (commaIdx != -1) {
                        p.substring(commaIdx + 1).trim()
                    } else "Item $idCounter"
                } else if (p.startsWith("http://", ignoreCase = true) || p.startsWith("https://", ignoreCase = true)) {
                    // An empty name means no #EXTINF came since the last item, so orphan or
                    // repeated URL lines are ignored.
                    if (currentName.isNotEmpty()) {
                        // Detectar se é TS (vivo) ou filme/série baseando-se no URL ou Categoria
                        val lowerCat = currentCategory.lowercase()
                        val lowerUrl = p.lowercase()

                        // Movie keywords are tested first, so a category such as Filmes e Séries
                        // becomes a movie; every test is a substring match on the lowercased text.
                        val isMovie = lowerCat.contains("filme") || lowerCat.contains("movie") ||
                                lowerCat.contains("vod") || lowerUrl.contains("/movie/")
                        val isSeries = lowerCat.contains("série") || lowerCat.contains("serie") ||
                                lowerUrl.contains("/series/")

                        if (isMovie) {
                            // These caps sit above the loop thresholds, so a list can keep growing
                            // up to its cap while reading continues for the other lists.
                            if (movies.size < 40000) {
                                movies.add(
                                    Movie(
                                        idCounter.toString(),
                                        currentName,
                                        currentCategory,
                                        "",
                                        "9.5",
                                        "2024",
                                        "Disponível no catálogo OrbyPlay",
                                        p,
                                        currentLogo
                                    )
                                )
                            }
                        } else if (isSeries) {
                            if (seriesList.size < 20000) {
                                // Each playlist series entry becomes a series with one season
                                // holding one episode that plays this URL.
                                seriesList.add(
                                    Series(
                                        id = idCounter.toString(),
                                        title = currentName,
                                        category = currentCategory,
                                        rating = "9.2",
                                        year = "2024",
                                        description = "Disponível no catálogo OrbyPlay",
                                        seasons = listOf(Season(1, listOf(Episode(idCounter.toString(), 1, currentName, "", "Episódio", p)))),
                                        posterUrl = currentLogo
                                    )
                                )
                            }
                        } else {
                            // Canal Ao Vivo (TS ou M3U genérico)
                            if (channels.size < 50000) {
                                // A .ts suffix, a .ts? query or output=ts marks the stream as TS,
                                // which only changes the epgNow label.
                                val isTs = lowerUrl.endsWith(".ts") || lowerUrl.contains(".ts?") || lowerUrl.contains("output=ts")
                                channels.add(
                                    Channel(
                                        id = idCounter.toString(),
                                        name = currentName,
                                        category = currentCategory,
                                        streamUrl = p,
                                        logoUrl = currentLogo,
                                        epgNow = if (isTs) "Transmissão Ao Vivo (TS)" else "Transmissão Ao Vivo",
                                        epgNext = "Programação Regular"
                                    )
                                )
                            }
                        }
                        // The counter advances for every consumed entry, even one dropped by a
                        // cap. The name is then cleared so the next URL needs a new #EXTINF.
                        idCounter++
                        currentName = ""
                    }
                }
            }
            // If reading throws before this point, closing the response in finally releases the
            // body.
            reader.close()
        }
    } catch (e: Throwable) {
        Log.e("OrbyPanelClient", "Erro ao processar M3U/TS", e)
        // Catching Throwable also covers errors that are not Exceptions.
        return Triple(emptyList(), emptyList(), emptyList())
    } finally {
        // Also runs on the early return and on the error path.
        res?.close()
    }
    return Triple(channels, movies, seriesList)
}
