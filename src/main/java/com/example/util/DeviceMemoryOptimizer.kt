package com.example.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build

object DeviceMemoryOptimizer {
    @Volatile
    private var cachedIsLowRam: Boolean? = null

    /**
     * Detects if the device is a low-RAM device. The result is cached.
     * Heuristics:
     * 1. The system reports a low-RAM device
     * 2. Total device RAM between 1 and 1536 MB
     * 3. JVM max heap <= 192 MB
     * 4. API level 25 or lower
     */
    fun isLowRamDevice(context: Context): Boolean {
        // The result is computed once per process, so later calls ignore their context. Racing
        // threads may each run the checks before the cache is set.
        cachedIsLowRam?.let { return it }

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val isLowRamSystem = activityManager?.isLowRamDevice ?: false

        val memInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memInfo)
        // Without an ActivityManager, totalMem stays 0, and 0 MB falls outside 1..1536. Integer
        // division turns 1610612736 bytes into 1536 MB, which still counts as low RAM.
        val totalDeviceMemMb = memInfo.totalMem / (1024 * 1024)

        val rt = Runtime.getRuntime()
        val maxHeapMb = rt.maxMemory() / (1024 * 1024)

        // Any single condition marks the device as low RAM.
        val result = isLowRamSystem || 
                     (totalDeviceMemMb in 1..1536) || 
                     maxHeapMb <= 192 || 
                     Build.VERSION.SDK_INT <= 25 // Android 7.1 / older

        cachedIsLowRam = result
        return result
    }

    /**
     * Hardware bitmaps are only used on API 26+ and not on low-RAM devices.
     */
    fun supportsHardwareBitmaps(context: Context): Boolean {
        // Hardware bitmaps need API 26, so the RAM check is skipped below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }
        return !isLowRamDevice(context)
    }

    /**
     * Gets the optimal Coil memory cache percent tuned to device memory profiles.
     * Low RAM: 10%
     * High RAM: 20%
     */
    fun getCoilMemoryCachePercent(context: Context): Double {
        return if (isLowRamDevice(context)) 0.10 else 0.20
    }

    /**
     * Resolves target sizes to use for poster loading.
     * Low RAM: [180 X 260], otherwise [260 X 380].
     */
    fun getPosterDimensions(context: Context): Pair<Int, Int> {
        return if (isLowRamDevice(context)) {
            Pair(180, 260)
        } else {
            Pair(260, 380)
        }
    }

    /**
     * Tunes ExoPlayer target buffer size to the device memory profile.
     */
    fun getExoPlayerTargetBufferBytes(context: Context, isPreview: Boolean = false): Int {
        // A preview always gets 2 MB without consulting the RAM profile.
        return if (isPreview) {
            2 * 1024 * 1024 // Tiny 2MB limit for preview player
        } else if (isLowRamDevice(context)) {
            6 * 1024 * 1024 // 6MB for main playback on low RAM
        } else {
            16 * 1024 * 1024 // 16MB for other devices
        }
    }

    /**
     * Chunk size for progressive list rendering.
     */
    fun getProgressiveChunkSize(context: Context): Int {
        return if (isLowRamDevice(context)) 40 else 80
    }

    /**
     * Safe list size limit based on the device memory profile.
     */
    fun getSafeListLimit(context: Context): Int {
        return if (isLowRamDevice(context)) 8000 else 30000
    }
}
