/*
 * No-argument callback for a row that asks the view model to play the bound channel.
 */
package com.example.ui

import com.example.model.Channel
import com.example.viewmodel.MainViewModel

internal class RowPlayAction(
    private val viewModel: MainViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() = viewModel.playChannel(channel)
}
