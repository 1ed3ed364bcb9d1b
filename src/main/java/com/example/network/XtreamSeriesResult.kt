/*
 * Pairs a series list with category names; categories default to empty.
 */
package com.example.network

import com.example.model.Series

data class XtreamSeriesResult(
    val series: List<Series>,
    val categories: List<String> = emptyList()
)
