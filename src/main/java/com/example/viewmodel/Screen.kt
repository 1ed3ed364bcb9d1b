/*
 * Lists the screens NavSnapshot and PlayerState record.
 */
package com.example.viewmodel

/**
 * Primary screen destinations.
 */
enum class Screen {
    MAC_AUTH,
    /**
     * PlayerState.previousScreen defaults to this value.
     */
    DASHBOARD,
    LIVE_CHANNELS,
    MOVIES,
    SERIES,
    PLAYER
}
