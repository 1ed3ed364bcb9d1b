package com.example.ui

/**
 * Enumerates two preview display modes, VIDEO_LIVE and IMAGE_ONLY.
 */
enum class PreviewDisplayMode {
    VIDEO_LIVE,
    IMAGE_ONLY
}
