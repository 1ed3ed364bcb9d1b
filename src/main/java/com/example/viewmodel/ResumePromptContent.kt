package com.example.viewmodel

/**
 * Content of a prompt that offers to resume from a saved position or to restart.
 */
data class ResumePromptContent(
    val title: String,
    val subtitle: String,
    val contentId: String,
    val savedPositionMs: Long,
    val durationMs: Long,
    val onResume: () -> Unit,
    val onRestart: () -> Unit
)
