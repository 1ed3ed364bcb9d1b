/*
 * No-argument callback that plays the channel if it was already selected, otherwise selects it;
 * the flag is fixed at construction.
 */
package com.example.ui

import com.example.model.Channel
import com.example.viewmodel.MainViewModel

internal class PlayOrSelectChannelAction(
    private val isChannelSelected: Boolean,
    private val viewModel: MainViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        if (isChannelSelected) viewModel.playChannel(channel) else viewModel.selectChannel(channel)
    }
}
