package com.example.network

import com.example.model.Channel
import com.example.model.Movie
import com.example.model.Series

suspend fun fetchXtreamContent(baseUrl: String, user: String, pass: String): Triple<List<Channel>, List<Movie>, List<Series>> {
    val channels = OrbyPanelClient.fetchXtreamLiveChannels(baseUrl, user, pass)
    val movies = OrbyPanelClient.fetchXtreamVod(baseUrl, user, pass)
    val seriesList = OrbyPanelClient.fetchXtreamSeries(baseUrl, user, pass)
    return Triple(channels, movies, seriesList)
}
