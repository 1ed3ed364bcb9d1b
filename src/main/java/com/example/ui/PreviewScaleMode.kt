package com.example.ui

/**
 * Enumerates two preview scale modes, FIT and CROP.
 */
enum class PreviewScaleMode {
    FIT,
    CROP
}
