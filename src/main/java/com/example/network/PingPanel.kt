/*
 * Pings the panel's api.php on the IO dispatcher and reports the outcome as a Boolean.
 */
package com.example.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Faz ping no painel (api.php?a=ping).
 */
suspend fun OrbyPanelClient.ping(baseUrl: String): Boolean = withContext(Dispatchers.IO) {
    val url = "${baseUrl.trimEnd('/')}/api.php?a=ping"
    try {
        val req = Request.Builder().url(url)
            .addHeader("User-Agent", "OrbyPlay/5.0 (Android TV; MAC Auth)")
            .build()
        val res = client.newCall(req).execute()
        val body = res.body?.string() ?: ""
        // The result is true only for an HTTP success whose body contains the exact text
        // "ok":true, and any exception gives false.
        res.isSuccessful && body.contains("\"ok\":true")
    } catch (_: Exception) { false }
}
