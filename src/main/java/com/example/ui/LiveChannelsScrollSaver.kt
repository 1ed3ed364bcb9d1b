/*
 * Stores the live-channels list's first visible index and scroll offset in the view model when the
 * effect is disposed.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import com.example.viewmodel.MainViewModel

/** Saves the live-channels list scroll position when disposed. */
class LiveChannelsScrollSaver(
    private val viewModel: MainViewModel,
    private val channelsListState: LazyListState,
) : DisposableEffectResult {
    /**
     * Values are read at disposal, so they record the last scroll position.
     */
    override fun dispose() {
        viewModel.liveChannelsScrollIndex = channelsListState.firstVisibleItemIndex
        viewModel.liveChannelsScrollOffset = channelsListState.firstVisibleItemScrollOffset
    }
}
