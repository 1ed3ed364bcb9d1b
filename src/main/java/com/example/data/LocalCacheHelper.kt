/*
 * Keeps the app's offline state in one private SharedPreferences file: account records and user
 * lists keyed by MAC, capped snapshots of the channel, movie and series lists with their category
 * names, playback progress, favorite ids and a keep-screen-on flag. Accounts, user lists and
 * content lists are stored as Base64-wrapped JSON text, while category lists, favorites and
 * progress are stored as plain JSON text, so each loader decodes exactly as its saver encoded.
 * Every write ends with apply(). Every loader catches exceptions and falls back to null, an empty
 * collection or a default. The user-list helpers all load with loadMacUsers, change the list in
 * memory, then save it back with saveMacUsers under the upper-cased MAC.
 */
package com.example.data

import android.content.Context
import android.util.Base64
import com.example.model.Channel
import com.example.model.Episode
import com.example.model.MacUserAccount
import com.example.model.Movie
import com.example.model.PlaybackProgress
import com.example.model.Season
import com.example.model.Series
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields besides constants, so all state lives in the preferences file and any caller
 * with a Context sees the same data.
 */
object LocalCacheHelper {
    /**
     * Every key below lives in this single file, opened with MODE_PRIVATE; renaming it leaves
     * previously saved data unreadable by these methods.
     */
    private const val PREFS_NAME = "orbyplay_secure_cache_prefs"
    /**
     * Holds one Base64 JSON object whose keys are upper-cased MACs and whose values are account
     * records; unlike most keys here it is visible outside this object.
     */
    const val PREF_KEY_MAC_ACCOUNTS_CACHE = "mac_accounts_cache"
    /**
     * Holds one Base64 JSON object mapping each upper-cased MAC to an array of user records,
     * rewritten whole by saveMacUsers.
     */
    private const val PREF_KEY_MAC_USERS_LIST = "mac_users_records_list"
    
    // SharedPreferences keys for the cached content lists
    const val PREF_KEY_CACHED_CHANNELS = "cached_channels"
    /**
     * The movie and series snapshots use the same Base64 JSON array format as the channel
     * snapshot.
     */
    private const val PREF_KEY_CACHED_MOVIES = "cached_movies"
    private const val PREF_KEY_CACHED_SERIES = "cached_series"
    /**
     * The three category keys hold plain JSON arrays of strings with no Base64 layer, unlike the
     * content lists.
     */
    private const val PREF_KEY_CACHED_CHANNEL_CATS = "cached_channel_cats"
    private const val PREF_KEY_CACHED_MOVIE_CATS = "cached_movie_cats"
    private const val PREF_KEY_CACHED_SERIES_CATS = "cached_series_cats"
    /**
     * The full key is this prefix plus the caller's type, so type "movies" reads and writes
     * "favorites_set_movies".
     */
    private const val PREF_KEY_FAVORITES_PREFIX = "favorites_set_"
    /**
     * Stored as a boolean; loadKeepScreenOn reports true when it is absent.
     */
    private const val PREF_KEY_KEEP_SCREEN_ON = "keep_screen_on_pref"
    /**
     * Plain JSON object keyed by contentId, trimmed to 600 entries on every save.
     */
    private const val PREF_KEY_PLAYBACK_PROGRESS = "playback_progress_map"

    private const val TAG = "LocalCacheHelper"

    internal fun ensureFavoritesFirst(categories: List<String>): List<String> {
        val clean = categories
            .filter { it.isNotBlank() }
            .filterNot { it.equals("⭐ Favoritos", ignoreCase = true) }
            .filterNot { it.equals("Favoritos", ignoreCase = true) }
            .filterNot { it.equals("Todos", ignoreCase = true) }
            .distinct()
        // The fixed entries head the result even for empty input, so callers that want an empty
        // list for no data must check before calling.
        return listOf("⭐ Favoritos", "Todos") + clean
    }

    /**
     * Merges the account into the MAC account map and overwrites the three content snapshots. It
     * writes category lists only when they are non-empty, so an empty category argument keeps the
     * previously stored list. All changes go to one editor that is applied once at the end.
     */
    fun saveFullCache(
        context: Context,
        account: CachedAccount,
        channels: List<Channel>,
        movies: List<Movie>,
        series: List<Series>,
        channelCategories: List<String> = emptyList(),
        movieCategories: List<String> = emptyList(),
        seriesCategories: List<String> = emptyList()
    ) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            
            // A missing or unparseable stored map becomes an empty object, which then replaces the
            // stored value, so only this account remains after a decode failure.
            val accountsJson = try {
                val storedBase64 = prefs.getString(PREF_KEY_MAC_ACCOUNTS_CACHE, null)
                if (storedBase64 != null) {
                    JSONObject(String(Base64.decode(storedBase64, Base64.DEFAULT), Charsets.UTF_8))
                } else {
                    JSONObject()
                }
            } catch (e: Exception) {
                JSONObject()
            }
            
            val accObj = JSONObject().apply {
                put("mac", account.mac)
                put("clientName", account.clientName)
                put("expiry", account.expiry)
                put("dns", account.dns)
                put("username", account.username)
                put("password", account.password)
                // Null optional URLs are stored as empty strings; loadCachedAccount turns empty
                // strings back into null.
                put("m3uUrl", account.m3uUrl ?: "")
                put("whatsappUrl", account.whatsappUrl ?: "")
                put("wallpaperUrl", account.wallpaperUrl ?: "")
                put("lastUpdated", account.lastUpdated)
            }
            // The map key is upper-cased with Locale.ROOT so "aa:bb" and "AA:BB" share one entry,
            // matching the lookup in loadCachedAccount; the "mac" field inside keeps the caller's
            // casing.
            accountsJson.put(account.mac.uppercase(Locale.ROOT), accObj)
            
            // Base64.DEFAULT wraps the output with line breaks, which Base64.decode with DEFAULT
            // accepts on the read side.
            val accountsBase64 = Base64.encodeToString(accountsJson.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            editor.putString(PREF_KEY_MAC_ACCOUNTS_CACHE, accountsBase64)

            // Guarda apenas uma amostra local, menor em aparelhos com pouca RAM, para evitar OOM.
            val isLowRam = com.example.util.DeviceMemoryOptimizer.isLowRamDevice(context)
            // take() keeps the first N items in the given order, so on a normal device a
            // 42000-channel list is stored as its first 30000 channels. The log after apply()
            // reports the full input sizes, not the stored counts.
            val channelsLimit = if (isLowRam) 5000 else 30000
            val moviesLimit = if (isLowRam) 3000 else 20000
            val seriesLimit = if (isLowRam) 1500 else 10000

            // Each list has its own OutOfMemoryError catch: if one list fails, its key is left
            // unchanged in this editor and the previous snapshot survives, while the other lists
            // are still written.
            try {
                val channelsArray = JSONArray()
                channels.take(channelsLimit).forEach { channel ->
                    val obj = JSONObject().apply {
                        put("id", channel.id)
                        put("name", channel.name)
                        put("category", channel.category)
                        put("streamUrl", channel.streamUrl)
                        put("logoUrl", channel.logoUrl)
                        put("resolution", channel.resolution)
                        put("epgNow", channel.epgNow)
                        put("epgNext", channel.epgNext)
                    }
                    channelsArray.put(obj)
                }
                val channelsBase64 = Base64.encodeToString(channelsArray.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                editor.putString(PREF_KEY_CACHED_CHANNELS, channelsBase64)
            } catch (e: OutOfMemoryError) {
                android.util.Log.w(TAG, "OOM prevenido ao salvar cache de canais: ${e.message}")
                // Runs after the partially built array has gone out of scope, so the collector may
                // reclaim it before the next list is serialized.
                System.gc()
            }

            try {
                val moviesArray = JSONArray()
                movies.take(moviesLimit).forEach { movie ->
                    val obj = JSONObject().apply {
                        put("id", movie.id)
                        put("title", movie.title)
                        put("category", movie.category)
                        put("duration", movie.duration)
                        put("rating", movie.rating)
                        put("year", movie.year)
                        put("description", movie.description)
                        put("streamUrl", movie.streamUrl)
                        put("posterUrl", movie.posterUrl)
                    }
                    moviesArray.put(obj)
                }
                val moviesBase64 = Base64.encodeToString(moviesArray.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                editor.putString(PREF_KEY_CACHED_MOVIES, moviesBase64)
            } catch (e: OutOfMemoryError) {
                android.util.Log.w(TAG, "OOM prevenido ao salvar cache de filmes: ${e.message}")
                System.gc()
            }

            try {
                val seriesArray = JSONArray()
                series.take(seriesLimit).forEach { s ->
                    val obj = JSONObject().apply {
                        put("id", s.id)
                        put("title", s.title)
                        put("category", s.category)
                        put("rating", s.rating)
                        put("year", s.year)
                        put("description", s.description)
                        put("posterUrl", s.posterUrl)
                    }
                    seriesArray.put(obj)
                }
                val seriesBase64 = Base64.encodeToString(seriesArray.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                editor.putString(PREF_KEY_CACHED_SERIES, seriesBase64)
            } catch (e: OutOfMemoryError) {
                android.util.Log.w(TAG, "OOM prevenido ao salvar cache de séries: ${e.message}")
                System.gc()
            }

            // Written as plain JSON; the loaders parse these keys without Base64 decoding.
            if (channelCategories.isNotEmpty()) {
                val catsArray = JSONArray()
                channelCategories.forEach { catsArray.put(it) }
                editor.putString(PREF_KEY_CACHED_CHANNEL_CATS, catsArray.toString())
            }

            if (movieCategories.isNotEmpty()) {
                val catsArray = JSONArray()
                movieCategories.forEach { catsArray.put(it) }
                editor.putString(PREF_KEY_CACHED_MOVIE_CATS, catsArray.toString())
            }

            if (seriesCategories.isNotEmpty()) {
                val catsArray = JSONArray()
                seriesCategories.forEach { catsArray.put(it) }
                editor.putString(PREF_KEY_CACHED_SERIES_CATS, catsArray.toString())
            }

            // Only reached when nothing above threw an exception other than OutOfMemoryError; any
            // other exception jumps to the outer catch and nothing from this call, not even the
            // account, is saved.
            editor.apply()

            android.util.Log.d(TAG, "Cache salvo com sucesso: ${channels.size} canais, ${movies.size} filmes, ${series.size} séries")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao gravar cache local", e)
        }
    }

    /**
     * A missing key or a parse error yields an empty list, and empty strings are skipped. A
     * non-empty result goes through ensureFavoritesFirst, so it always starts with the two fixed
     * entries; a stored list with no usable names stays empty instead of returning only those
     * entries.
     */
    fun loadCachedChannelCategories(context: Context): List<String> {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(PREF_KEY_CACHED_CHANNEL_CATS, null) ?: return emptyList()
            val array = JSONArray(raw)
            val list = mutableListOf<String>()
            for (i in 0 until array.length()) {
                val cat = array.optString(i, "")
                if (cat.isNotEmpty()) list.add(cat)
            }
            if (list.isNotEmpty()) ensureFavoritesFirst(list) else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Same steps as loadCachedChannelCategories, applied to the movie category key.
     */
    fun loadCachedMovieCategories(context: Context): List<String> {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(PREF_KEY_CACHED_MOVIE_CATS, null) ?: return emptyList()
            val array = JSONArray(raw)
            val list = mutableListOf<String>()
            for (i in 0 until array.length()) {
                val cat = array.optString(i, "")
                if (cat.isNotEmpty()) list.add(cat)
            }
            if (list.isNotEmpty()) ensureFavoritesFirst(list) else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Same steps as loadCachedChannelCategories, applied to the series category key.
     */
    fun loadCachedSeriesCategories(context: Context): List<String> {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(PREF_KEY_CACHED_SERIES_CATS, null) ?: return emptyList()
            val array = JSONArray(raw)
            val list = mutableListOf<String>()
            for (i in 0 until array.length()) {
                val cat = array.optString(i, "")
                if (cat.isNotEmpty()) list.add(cat)
            }
            if (list.isNotEmpty()) ensureFavoritesFirst(list) else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Looks up the upper-cased MAC in the decoded account map. It returns null when the key is
     * missing, the MAC has no entry, or decoding fails. Missing fields get defaults, empty URLs
     * become null, and a missing lastUpdated reads as 0.
     */
    fun loadCachedAccount(context: Context, mac: String): CachedAccount? {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val storedBase64 = prefs.getString(PREF_KEY_MAC_ACCOUNTS_CACHE, null) ?: return null
            val accountsJson = JSONObject(String(Base64.decode(storedBase64, Base64.DEFAULT), Charsets.UTF_8))
            val accObj = accountsJson.optJSONObject(mac.uppercase(Locale.ROOT)) ?: return null

            return CachedAccount(
                mac = accObj.optString("mac", mac),
                clientName = accObj.optString("clientName", "Cliente OrbyPlay"),
                expiry = accObj.optString("expiry", "Ilimitado"),
                dns = accObj.optString("dns", ""),
                username = accObj.optString("username", ""),
                password = accObj.optString("password", ""),
                m3uUrl = accObj.optString("m3uUrl", "").takeIf { it.isNotEmpty() },
                whatsappUrl = accObj.optString("whatsappUrl", "").takeIf { it.isNotEmpty() },
                wallpaperUrl = accObj.optString("wallpaperUrl", "").takeIf { it.isNotEmpty() },
                lastUpdated = accObj.optLong("lastUpdated", 0L)
            )
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao ler conta do cache", e)
            return null
        }
    }

    /**
     * Replaces the whole stored array for this MAC with the given list; arrays of other MACs are
     * kept unless the stored map cannot be decoded, in which case they are lost on this write.
     */
    fun saveMacUsers(context: Context, mac: String, users: List<MacUserAccount>) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val masterJson = try {
                val masterBase64 = prefs.getString(PREF_KEY_MAC_USERS_LIST, null)
                if (masterBase64 != null) {
                    JSONObject(String(Base64.decode(masterBase64, Base64.DEFAULT), Charsets.UTF_8))
                } else {
                    JSONObject()
                }
            } catch (e: Exception) {
                JSONObject()
            }

            val array = JSONArray()
            users.forEach { u ->
                val userObj = JSONObject().apply {
                    put("id", u.id)
                    put("mac", u.mac)
                    put("username", u.username)
                    put("password", u.password)
                    put("clientName", u.clientName)
                    put("expiry", u.expiry)
                    put("serverDns", u.serverDns)
                    put("isActive", u.isActive)
                    put("status", u.status)
                    put("lastSync", u.lastSync)
                }
                array.put(userObj)
            }
            masterJson.put(mac.uppercase(Locale.ROOT), array)

            val base64Str = Base64.encodeToString(masterJson.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            prefs.edit().putString(PREF_KEY_MAC_USERS_LIST, base64Str).apply()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao salvar usuários do MAC", e)
        }
    }

    /**
     * Entries that are not objects or have an empty username are skipped. A missing id is built
     * from the caller's mac and the array index, so mac "aa:bb" at index 2 gives "aa:bb_2". A
     * missing lastSync becomes the time of loading, not of saving.
     */
    fun loadMacUsers(context: Context, mac: String): List<MacUserAccount> {
        val list = mutableListOf<MacUserAccount>()
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val masterBase64 = prefs.getString(PREF_KEY_MAC_USERS_LIST, null) ?: return list
            val masterJson = JSONObject(String(Base64.decode(masterBase64, Base64.DEFAULT), Charsets.UTF_8))
            val array = masterJson.optJSONArray(mac.uppercase(Locale.ROOT)) ?: return list

            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                val username = obj.optString("username", "")
                if (username.isEmpty()) continue

                list.add(
                    MacUserAccount(
                        id = obj.optString("id", "${mac}_$i"),
                        mac = obj.optString("mac", mac),
                        username = username,
                        password = obj.optString("password", ""),
                        clientName = obj.optString("clientName", "Usuário"),
                        expiry = obj.optString("expiry", "Ilimitado"),
                        serverDns = obj.optString("serverDns", ""),
                        isActive = obj.optBoolean("isActive", false),
                        status = obj.optString("status", "Ativo"),
                        lastSync = obj.optLong("lastSync", System.currentTimeMillis())
                    )
                )
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao carregar usuários do MAC", e)
        }
        return list
    }

    /**
     * Matches by username ignoring case. A match is replaced in place and keeps its position, and
     * a new user goes to the front. The list is chosen by user.mac, so a user's own mac field
     * decides which MAC list it lands in.
     */
    fun addOrUpdateMacUser(context: Context, user: MacUserAccount) {
        val currentList = loadMacUsers(context, user.mac).toMutableList()
        val index = currentList.indexOfFirst { it.username.equals(user.username, ignoreCase = true) }
        if (index >= 0) {
            currentList[index] = user
        } else {
            currentList.add(0, user)
        }
        saveMacUsers(context, user.mac, currentList)
    }

    fun removeMacUser(context: Context, mac: String, username: String) {
        // Removes every entry whose username matches ignoring case; with no match the same list is
        // saved back unchanged.
        val currentList = loadMacUsers(context, mac).filterNot { it.username.equals(username, ignoreCase = true) }
        saveMacUsers(context, mac, currentList)
    }

    /**
     * Marks every case-insensitive match active and every other user inactive, so an unknown
     * username leaves all users inactive after the save.
     */
    fun setActiveMacUser(context: Context, mac: String, username: String) {
        val currentList = loadMacUsers(context, mac).map { user ->
            user.copy(isActive = user.username.equals(username, ignoreCase = true))
        }
        saveMacUsers(context, mac, currentList)
    }

    /**
     * Decodes the Base64 JSON array written by saveFullCache, skipping elements that are not
     * objects. Missing fields get defaults, and a missing id becomes "c_" plus the array index. A
     * missing key or a decode failure yields an empty list.
     */
    fun loadCachedChannels(context: Context): List<Channel> {
        val list = mutableListOf<Channel>()
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val storedBase64 = prefs.getString(PREF_KEY_CACHED_CHANNELS, null) ?: return list
            val array = JSONArray(String(Base64.decode(storedBase64, Base64.DEFAULT), Charsets.UTF_8))

            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                list.add(
                    Channel(
                        id = obj.optString("id", "c_$i"),
                        name = obj.optString("name", "Canal $i"),
                        category = obj.optString("category", "Geral"),
                        streamUrl = obj.optString("streamUrl", ""),
                        logoUrl = obj.optString("logoUrl", ""),
                        resolution = obj.optString("resolution", "FHD"),
                        epgNow = obj.optString("epgNow", "Programação Ao Vivo (Cache)"),
                        epgNext = obj.optString("epgNext", "A Seguir")
                    )
                )
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao ler canais do cache", e)
        }
        return list
    }

    /**
     * Same scheme as loadCachedChannels for movies, with "m_" plus the index as the fallback id
     * and movie-specific defaults for absent fields.
     */
    fun loadCachedMovies(context: Context): List<Movie> {
        val list = mutableListOf<Movie>()
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val storedBase64 = prefs.getString(PREF_KEY_CACHED_MOVIES, null) ?: return list
            val array = JSONArray(String(Base64.decode(storedBase64, Base64.DEFAULT), Charsets.UTF_8))

            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                list.add(
                    Movie(
                        id = obj.optString("id", "m_$i"),
                        title = obj.optString("title", "Filme $i"),
                        category = obj.optString("category", "Filmes"),
                        duration = obj.optString("duration", "VOD"),
                        rating = obj.optString("rating", "10"),
                        year = obj.optString("year", "2024"),
                        description = obj.optString("description", "Disponível no catálogo OrbyPlay (Cache)"),
                        streamUrl = obj.optString("streamUrl", ""),
                        posterUrl = obj.optString("posterUrl", "")
                    )
                )
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao ler filmes do cache", e)
        }
        return list
    }

    /**
     * Seasons are not stored, so each series is rebuilt with one placeholder season holding a
     * single episode whose id is the series id plus "_1"; series "s_3" gets episode "s_3_1".
     */
    fun loadCachedSeries(context: Context): List<Series> {
        val list = mutableListOf<Series>()
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val storedBase64 = prefs.getString(PREF_KEY_CACHED_SERIES, null) ?: return list
            val array = JSONArray(String(Base64.decode(storedBase64, Base64.DEFAULT), Charsets.UTF_8))

            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                val sid = obj.optString("id", "s_$i")
                val dummySeason = Season(
                    seasonNumber = 1,
                    episodes = listOf(
                        Episode("${sid}_1", 1, "Episódio 1", "45m", "Episódio", "")
                    )
                )
                list.add(
                    Series(
                        id = sid,
                        title = obj.optString("title", "Série $i"),
                        category = obj.optString("category", "Séries"),
                        rating = obj.optString("rating", "9.0"),
                        year = obj.optString("year", "2024"),
                        description = obj.optString("description", "Disponível no catálogo OrbyPlay (Cache)"),
                        posterUrl = obj.optString("posterUrl", ""),
                        seasons = listOf(dummySeason)
                    )
                )
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao ler séries do cache", e)
        }
        return list
    }

    /**
     * A blank contentId is ignored. Otherwise the whole map is loaded, this entry is inserted or
     * replaced, and the map is rewritten as plain JSON. The 600 entries kept are the last ones in
     * map order. Replacing an existing key keeps its position and a new key is appended, so when a
     * full 600-entry map receives a new id, the first entry in order is dropped.
     */
    fun savePlaybackProgress(context: Context, progress: PlaybackProgress) {
        if (progress.contentId.isBlank()) return
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Loading the full map first makes each save cost grow with the number of stored
            // entries.
            val progressMap = loadAllPlaybackProgress(context).toMutableMap()
            progressMap[progress.contentId] = progress

            val json = JSONObject()
            progressMap.values.toList().takeLast(600).forEach { item ->
                json.put(
                    item.contentId,
                    JSONObject().apply {
                        put("contentId", item.contentId)
                        put("title", item.title)
                        put("positionMs", item.positionMs)
                        put("durationMs", item.durationMs)
                        put("isFinished", item.isFinished)
                        put("lastUpdated", item.lastUpdated)
                    }
                )
            }
            prefs.edit().putString(PREF_KEY_PLAYBACK_PROGRESS, json.toString()).apply()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao salvar progresso de reprodução", e)
        }
    }

    /**
     * Builds a map in the order the stored object yields its keys. contentId falls back to the
     * key, and a missing lastUpdated becomes the current time. A missing key or a parse failure
     * yields an empty map.
     */
    fun loadAllPlaybackProgress(context: Context): Map<String, PlaybackProgress> {
        val map = mutableMapOf<String, PlaybackProgress>()
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(PREF_KEY_PLAYBACK_PROGRESS, null) ?: return map
            val json = JSONObject(raw)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val obj = json.optJSONObject(key) ?: continue
                map[key] = PlaybackProgress(
                    contentId = obj.optString("contentId", key),
                    title = obj.optString("title", ""),
                    positionMs = obj.optLong("positionMs", 0L),
                    durationMs = obj.optLong("durationMs", 0L),
                    isFinished = obj.optBoolean("isFinished", false),
                    lastUpdated = obj.optLong("lastUpdated", System.currentTimeMillis())
                )
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao carregar progresso de reprodução", e)
        }
        return map
    }

    /**
     * Overwrites the stored set for this type; an empty set is stored as an empty array, which
     * loads back as an empty set.
     */
    fun saveFavoriteIds(context: Context, type: String, ids: Set<String>) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val array = JSONArray()
            ids.forEach { array.put(it) }
            prefs.edit().putString(PREF_KEY_FAVORITES_PREFIX + type, array.toString()).apply()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao salvar favoritos $type", e)
        }
    }

    /**
     * Blank ids are dropped; a missing key or a parse failure returns an empty set.
     */
    fun loadFavoriteIds(context: Context, type: String): Set<String> {
        val set = mutableSetOf<String>()
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(PREF_KEY_FAVORITES_PREFIX + type, null) ?: return set
            val array = JSONArray(raw)
            for (i in 0 until array.length()) {
                val id = array.optString(i)
                if (id.isNotBlank()) set.add(id)
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao carregar favoritos $type", e)
        }
        return set
    }

    /**
     * Stored as a boolean under its own key in the shared file, separate from the JSON-backed
     * entries.
     */
    fun saveKeepScreenOn(context: Context, enabled: Boolean) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putBoolean(PREF_KEY_KEEP_SCREEN_ON, enabled).apply()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao salvar preferência de tela ligada", e)
        }
    }

    /**
     * Returns true both when nothing was saved and when reading fails.
     */
    fun loadKeepScreenOn(context: Context): Boolean {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.getBoolean(PREF_KEY_KEEP_SCREEN_ON, true)
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Limpa o cache persistido de listas de canais, filmes e séries e das respectivas categorias.
     */
    fun clearContentListsCache(context: Context) {
        // Leaves accounts, user lists, playback progress, favorites and the keep-screen-on flag
        // untouched; after this call the content and category loaders return empty lists until
        // saveFullCache runs again.
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit()
                .remove(PREF_KEY_CACHED_CHANNELS)
                .remove(PREF_KEY_CACHED_MOVIES)
                .remove(PREF_KEY_CACHED_SERIES)
                .remove(PREF_KEY_CACHED_CHANNEL_CATS)
                .remove(PREF_KEY_CACHED_MOVIE_CATS)
                .remove(PREF_KEY_CACHED_SERIES_CATS)
                .apply()
            android.util.Log.d(TAG, "Cache de canais, filmes e séries apagado com sucesso na finalização do app.")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao limpar cache de listas", e)
        }
    }
}
