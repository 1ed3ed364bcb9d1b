/*
 * Episode record with number, title, duration text and stream URL; every field is required.
 */
package com.example.model

data class Episode(
    val id: String,
    val episodeNumber: Int,
    val title: String,
    val duration: String,
    val description: String,
    val streamUrl: String
)
