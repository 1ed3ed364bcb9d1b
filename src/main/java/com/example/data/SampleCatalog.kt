/*
 * Singleton holding channel, movie and series lists plus their category names; all five lists are
 * empty here.
 */
package com.example.data

import com.example.model.Channel
import com.example.model.Movie
import com.example.model.Series

object SampleCatalog {
    val channelCategories: List<String> = emptyList()
    val channels: List<Channel> = emptyList()

    val movieCategories: List<String> = emptyList()
    val movies: List<Movie> = emptyList()
    val series: List<Series> = emptyList()
}
