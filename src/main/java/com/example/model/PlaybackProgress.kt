package com.example.model

/**
 * A progress record for a piece of content, keyed by contentId.
 */
data class PlaybackProgress(
    /** Stable id used to look this progress record up. */
    val contentId: String = "",
    /** The display title of the watched content. */
    val title: String = "",
    /** Last known position inside the stream, in milliseconds. */
    val positionMs: Long = 0L,
    /** Total duration of the stream, in milliseconds. 0 when unknown. */
    val durationMs: Long = 0L,
    /** True once the viewer has finished the title. */
    val isFinished: Boolean = false,
    /** Last update timestamp (epoch millis). */
    val lastUpdated: Long = System.currentTimeMillis()
) {
    /** Fraction complete in 0..1; 0 when durationMs is unknown. */
    val progressFraction: Float
        get() = if (durationMs > 0L) {
            (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
        } else 0f

    /** True when finished or when at least 88% has been played. */
    val isWatched: Boolean
        get() = isFinished || progressFraction >= 0.88f
}
