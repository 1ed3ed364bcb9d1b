/*
 * Enumerates two channel view modes, LIST and GRID, with no attached behaviour.
 */
package com.example.ui

enum class ChannelViewMode {
    LIST,
    GRID
}
