/*
 * Tile callback that plays the channel when already selected, otherwise selects it; the selection
 * flag is captured at construction.
 */
package com.example.ui

import com.example.model.Channel
import com.example.viewmodel.MainViewModel

internal class TilePlayOrSelectAction(
    private val isChannelSelected: Boolean,
    private val viewModel: MainViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        if (isChannelSelected) viewModel.playChannel(channel) else viewModel.selectChannel(channel)
    }
}
