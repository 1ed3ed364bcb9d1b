package com.example.util

/**
 * Representa uma categoria analisada, com pasta principal e subpasta opcional.
 */
data class ParsedCategory(
    val fullCategory: String,
    val mainFolder: String,
    val subFolder: String?
)
