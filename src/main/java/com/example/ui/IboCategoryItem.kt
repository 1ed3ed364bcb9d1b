/*
 * Immutable pairing of a category name with an integer count.
 */
package com.example.ui

data class IboCategoryItem(
    val name: String,
    val count: Int
)
