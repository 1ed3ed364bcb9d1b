/*
 * Channel entry; logoUrl, resolution and both guide-text fields have defaults, with the guide
 * texts in Portuguese.
 */
package com.example.model

data class Channel(
    val id: String,
    val name: String,
    val category: String,
    val streamUrl: String,
    val logoUrl: String = "",
    val resolution: String = "FHD",
    val epgNow: String = "Programação Ao Vivo",
    val epgNext: String = "A Seguir: Especial da Programação"
)
