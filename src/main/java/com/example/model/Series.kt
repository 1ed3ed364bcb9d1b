/*
 * Holds one series' text fields and seasons; posterUrl defaults to empty.
 */
package com.example.model

data class Series(
    val id: String,
    val title: String,
    val category: String,
    val rating: String,
    val year: String,
    val description: String,
    val seasons: List<Season>,
    val posterUrl: String = ""
)
