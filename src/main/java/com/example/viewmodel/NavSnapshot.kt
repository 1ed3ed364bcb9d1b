package com.example.viewmodel

/**
 * Snapshot of navigation state: a screen and the category shown on it.
 */
data class NavSnapshot(
    val screen: Screen,
    val category: String = ""
)
