package com.example.viewmodel

/**
 * The currently loaded player launch context.
 */
data class PlayerState(
    val title: String = "",
    val subtitle: String = "",
    val streamUrl: String = "",
    val isLive: Boolean = false,
    val previousScreen: Screen = Screen.DASHBOARD,
    val contentId: String = "",
    val startPositionMs: Long = 0L,
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeId: String? = null
)
