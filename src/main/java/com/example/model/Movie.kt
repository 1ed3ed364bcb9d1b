/*
 * Describes one playable title with its stream and poster links; only posterUrl may be left out.
 */
package com.example.model

data class Movie(
    val id: String,
    val title: String,
    val category: String,
    val duration: String,
    val rating: String,
    val year: String,
    val description: String,
    val streamUrl: String,
    val posterUrl: String = ""
)
