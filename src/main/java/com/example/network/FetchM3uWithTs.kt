/*
 * Builds a get.php playlist URL that asks for m3u_plus with TS output and parses it through
 * fetchM3uList.
 */
package com.example.network

import android.util.Log
import com.example.model.Channel
import com.example.model.Movie
import com.example.model.Series

suspend fun fetchM3uWithTs(baseUrl: String, user: String, pass: String): Triple<List<Channel>, List<Movie>, List<Series>> {
    var cleanBaseUrl = baseUrl
    if (!cleanBaseUrl.startsWith("http://", ignoreCase = true) && !cleanBaseUrl.startsWith("https://", ignoreCase = true)) cleanBaseUrl = "http://${cleanBaseUrl.trimEnd('/')}"
    else cleanBaseUrl = cleanBaseUrl.trimEnd('/')

    val m3uTsUrl = "$cleanBaseUrl/get.php?username=$user&password=$pass&type=m3u_plus&output=ts"
    // The logged URL leaves out the password parameter.
    Log.d("OrbyPanelClient", "Buscando lista M3U e TS: $cleanBaseUrl/get.php?username=$user&type=m3u_plus&output=ts")
    return OrbyPanelClient.fetchM3uList(m3uTsUrl)
}
