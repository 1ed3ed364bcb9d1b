/*
 * Builds the process-wide Coil image loader and sizes its caches and network pool by what
 * DeviceMemoryOptimizer reports about the device. It also empties the loader's memory cache under
 * memory pressure. Coil calls newImageLoader through ImageLoaderFactory when the singleton is
 * first needed, and the trim callbacks fetch that same singleton, so they clear the cache that
 * images actually use.
 */
package com.example

import android.app.Application
import android.content.ComponentCallbacks2
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.example.util.DeviceMemoryOptimizer
import java.util.concurrent.TimeUnit

class OrbyApplication : Application(), ImageLoaderFactory {
    override fun newImageLoader(): ImageLoader {
        // The three device checks run once, because Coil builds this loader only once per process.
        val isLowRam = DeviceMemoryOptimizer.isLowRamDevice(this)
        val memoryCachePercent = DeviceMemoryOptimizer.getCoilMemoryCachePercent(this)
        val allowHardware = DeviceMemoryOptimizer.supportsHardwareBitmaps(this)

        return ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(memoryCachePercent)
                    .strongReferencesEnabled(!isLowRam) // Disable strong references on low RAM devices
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("orby_image_cache"))
                    .maxSizeBytes(if (isLowRam) 80L * 1024 * 1024 else 200L * 1024 * 1024) // 80MB vs 200MB
                    .build()
            }
            .okHttpClient {
                okhttp3.OkHttpClient.Builder()
                    .connectionPool(okhttp3.ConnectionPool(
                        maxIdleConnections = if (isLowRam) 4 else 8,
                        keepAliveDuration = 30L,
                        TimeUnit.SECONDS
                    ))
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .build()
            }
            .bitmapConfig(android.graphics.Bitmap.Config.RGB_565) // RGB_565 bitmaps to save memory
            .allowHardware(allowHardware)
            .crossfade(!isLowRam) // Disable crossfade on low RAM devices
            .respectCacheHeaders(false) // Ignore server cache headers
            .build()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Trim levels grow with severity, so this matches MODERATE and COMPLETE, while milder
        // signals such as UI_HIDDEN leave the cache in place.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            try {
                // Coil.imageLoader returns the singleton and creates it through newImageLoader if
                // needed. memoryCache is nullable, hence the safe call, and any exception is
                // swallowed so a trim request never crashes the app.
                val imageLoader = Coil.imageLoader(this)
                imageLoader.memoryCache?.clear()
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        try {
            val imageLoader = Coil.imageLoader(this)
            // onLowMemory clears the cache unconditionally, matching what the severe trim levels
            // do above.
            imageLoader.memoryCache?.clear()
        } catch (e: Exception) {
            // Ignore
        }
    }
}
