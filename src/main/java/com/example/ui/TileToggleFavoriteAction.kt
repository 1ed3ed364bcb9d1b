/*
 * Tile callback that toggles the bound channel's favorite status, passing only its id to the view
 * model.
 */
package com.example.ui

import com.example.model.Channel
import com.example.viewmodel.MainViewModel

internal class TileToggleFavoriteAction(
    private val viewModel: MainViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() = viewModel.toggleFavoriteChannel(channel.id)
}
