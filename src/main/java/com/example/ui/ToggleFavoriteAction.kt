/*
 * Click handler that toggles one channel's favorite status by its id through the view model.
 */
package com.example.ui

import com.example.model.Channel
import com.example.viewmodel.MainViewModel

class ToggleFavoriteAction(
    private val viewModel: MainViewModel,
    private val channel: Channel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavoriteChannel(channel.id)
    }
}
