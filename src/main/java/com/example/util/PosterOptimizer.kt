package com.example.util

import android.content.Context
import android.graphics.Bitmap
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision

/**
 * Rewrites TMDB and Amazon poster URLs to a 342px wide variant, which keeps
 * downloads and cached images small for a TV interface.
 */
object PosterOptimizer {

    /**
     * Optimizes external TMDB or Amazon poster URLs to load fast
     * and keep cache sizes small.
     */
    fun optimizeUrl(rawUrl: String?): String {
        // Null or blank input gives an empty string, never null, and surrounding whitespace is
        // trimmed from any other URL.
        if (rawUrl.isNullOrBlank()) return ""
        val url = rawUrl.trim()

        return when {
            // TMDB posters: larger size variants are mapped to w342
            url.contains("image.tmdb.org/t/p/", ignoreCase = true) -> {
                // Only the original, w1280, w780 and w500 paths are rewritten, so
                // ".../t/p/w500/x.jpg" becomes ".../t/p/w342/x.jpg". Smaller sizes such as w185
                // pass through unchanged.
                url.replace("/t/p/original/", "/t/p/w342/", ignoreCase = true)
                   .replace("/t/p/w1280/", "/t/p/w342/", ignoreCase = true)
                   .replace("/t/p/w780/", "/t/p/w342/", ignoreCase = true)
                   .replace("/t/p/w500/", "/t/p/w342/", ignoreCase = true)
            }

            // IMDB / Amazon posters optimization
            // The size is encoded in the file name as a token like _SX300_,
            // which is replaced with the 342px variant.
            url.contains("m.media-amazon.com/images/", ignoreCase = true) -> {
                // Every token matches, whether width or height based. "_SX300_" and "_UY268_" both
                // become "_SX342_".
                val regex = Regex("_[S|U][X|Y][0-9]+_")
                if (regex.containsMatchIn(url)) {
                    url.replace(regex, "_SX342_")
                } else {
                    url
                }
            }

            else -> url
        }
    }

    /**
     * Retorna um ImageRequest pré-configurado para capas com dimensões fixas configuradas por device
     * para economizar memória RAM e aproveitar a aceleração de hardware bitmaps.
     */
    fun buildPosterRequest(
        context: Context,
        rawUrl: String?,
        widthPx: Int = 0,
        heightPx: Int = 0
    ): ImageRequest {
        // Each dimension falls back to the device default on its own when its argument is zero or
        // negative.
        val (defWidth, defHeight) = DeviceMemoryOptimizer.getPosterDimensions(context)
        val finalWidth = if (widthPx > 0) widthPx else defWidth
        val finalHeight = if (heightPx > 0) heightPx else defHeight

        val supportsHw = DeviceMemoryOptimizer.supportsHardwareBitmaps(context)
        val isLowRam = DeviceMemoryOptimizer.isLowRamDevice(context)
        
        val optimized = optimizeUrl(rawUrl)
        
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency. INEXACT lets Coil
        // decode near the requested size rather than exactly at it.
        return ImageRequest.Builder(context)
            .data(optimized)
            .size(finalWidth, finalHeight)
            .precision(Precision.INEXACT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .allowHardware(supportsHw)
            .crossfade(!isLowRam)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()
    }
}
