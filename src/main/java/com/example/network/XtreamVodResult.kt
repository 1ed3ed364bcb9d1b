/*
 * Bundles a movie list with category names, which default to empty.
 */
package com.example.network

import com.example.model.Movie

data class XtreamVodResult(
    val movies: List<Movie>,
    val categories: List<String> = emptyList()
)
