/*
 * Loads live channels, movies and series from the panel with three sequential OrbyPanelClient
 * calls and returns only each result's item list, combined in one triple.
 */
package com.example.network

import com.example.model.Channel
import com.example.model.Movie
import com.example.model.Series

suspend fun fetchXtreamContent(baseUrl: String, user: String, pass: String): Triple<List<Channel>, List<Movie>, List<Series>> {
    val channels = OrbyPanelClient.fetchXtreamLiveWithCategories(baseUrl, user, pass).channels
    val movies = OrbyPanelClient.fetchXtreamVodWithCategories(baseUrl, user, pass).movies
    val seriesList = OrbyPanelClient.fetchXtreamSeriesWithCategories(baseUrl, user, pass).series
    return Triple(channels, movies, seriesList)
}
