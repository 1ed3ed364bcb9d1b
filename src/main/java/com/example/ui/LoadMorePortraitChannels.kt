/*
 * Enlarges the portrait list's visible window as the user scrolls, but only on low-RAM devices.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.example.model.Channel

suspend fun loadMorePortraitChannels(
    isLowRam: Boolean,
    portraitListState: LazyListState,
    filteredChannels: List<Channel>,
    chunkSize: Int,
    displayedPortraitCount: MutableState<Int>
) {
    // For example, with 40 shown, a chunk size of 20, a first visible index of 25 and 100
    // channels, 45 ≥ 40, so the count grows to min(80, 100) = 80.
    if (isLowRam && portraitListState.firstVisibleItemIndex + 20 >= displayedPortraitCount.value && displayedPortraitCount.value < filteredChannels.size) {
        displayedPortraitCount.value = minOf(displayedPortraitCount.value + chunkSize * 2, filteredChannels.size)
    }
}
