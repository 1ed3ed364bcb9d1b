/*
 * Fetches a get_series_info response and turns its episodes object into seasons with playable
 * stream URLs. The request goes through executeXtreamRequestWithFallback, and every episode URL is
 * built from the base URL that call returns.
 */
package com.example.network

import android.util.Log
import com.example.model.Episode
import com.example.model.Season
import org.json.JSONArray
import org.json.JSONObject

suspend fun OrbyPanelClient.fetchSeriesInfo(baseUrl: String, user: String, pass: String, seriesId: String): List<Season> {
    val seasons = mutableListOf<Season>()
    try {
        val query = "player_api.php?username=$user&password=$pass&action=get_series_info&series_id=$seriesId"
        val (res, activeBase) = executeXtreamRequestWithFallback(baseUrl, query)
        // A null or unsuccessful response leaves the list empty.
        if (res?.isSuccessful == true) {
            val bodyText = res.body?.string() ?: "{}"
            val rootObj = JSONObject(bodyText)
            val episodesObj = rootObj.optJSONObject("episodes")
            if (episodesObj != null) {
                val seasonKeys = episodesObj.keys()
                while (seasonKeys.hasNext()) {
                    val seasonKey = seasonKeys.next()
                    // Each key of episodes is a season number; a non-numeric key is filed as
                    // season 1.
                    val seasonNum = seasonKey.toIntOrNull() ?: 1
                    val episodesArr = episodesObj.optJSONArray(seasonKey) ?: JSONArray()
                    val episodesList = mutableListOf<Episode>()
                    for (j in 0 until episodesArr.length()) {
                        val epObj = episodesArr.optJSONObject(j) ?: continue
                        // Missing fields fall back to the array position: for series 42, the third
                        // entry gets id 42_2, title Episódio 3 and number 3.
                        val epId = epObj.optString("id", "${seriesId}_$j")
                        val epTitle = epObj.optString("title", "Episódio ${j + 1}")
                        val epNum = epObj.optInt("episode_num", j + 1)
                        // An empty or missing container_extension becomes mp4, giving a URL such
                        // as base/series/user/pass/42_2.mp4.
                        val epContainer = epObj.optString("container_extension", "").let { if (it.isEmpty()) "mp4" else it }
                        val epStreamUrl = "$activeBase/series/$user/$pass/$epId.$epContainer"
                        episodesList.add(Episode(epId, epNum, epTitle, "", "Episódio $epNum", epStreamUrl))
                    }
                    // A season whose array holds no objects is dropped.
                    if (episodesList.isNotEmpty()) {
                        seasons.add(Season(seasonNum, episodesList))
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Seasons parsed before the failure are still returned.
        Log.e("OrbyPanelClient", "Erro ao buscar get_series_info", e)
    }
    return seasons
}
