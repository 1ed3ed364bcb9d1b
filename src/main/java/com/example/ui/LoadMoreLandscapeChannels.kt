/*
 * On low-RAM devices only, grows the shown landscape channel count by two chunks once scrolling
 * nears the end.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import com.example.model.Channel

internal suspend fun loadMoreLandscapeChannels(
    channelsListState: LazyListState,
    channelsGridState: LazyGridState,
    isLowRam: Boolean,
    filteredChannels: List<Channel>,
    chunkSize: Int,
    channelViewMode: MutableState<ChannelViewMode>,
    displayedLandscapeCount: MutableState<Int>,
) {
    val loadMoreFirstVisibleIndex = if (channelViewMode.value == ChannelViewMode.LIST) {
        channelsListState.firstVisibleItemIndex
    } else {
        // The grid's first visible index is doubled before comparing with the displayed count.
        channelsGridState.firstVisibleItemIndex * 2
    }

    // Only load more preemptively on low-RAM devices
    if (!isLowRam) return

    val LOAD_BUFFER_THRESHOLD = 20
    // Example: with 40 displayed, loading continues only once the first visible index reaches 20.
    if (loadMoreFirstVisibleIndex + LOAD_BUFFER_THRESHOLD < displayedLandscapeCount.value) return
    if (displayedLandscapeCount.value >= filteredChannels.size) return

    // Capped at the list size: 40 shown, chunk 10 and 45 channels give 45.
    displayedLandscapeCount.value = minOf(
        displayedLandscapeCount.value + chunkSize * 2,
        filteredChannels.size
    )
}
