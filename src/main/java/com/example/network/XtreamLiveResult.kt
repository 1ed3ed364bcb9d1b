/*
 * Pairs parsed live channels with category names; categories default to empty.
 */
package com.example.network

import com.example.model.Channel

data class XtreamLiveResult(
    val channels: List<Channel>,
    val categories: List<String> = emptyList()
)
