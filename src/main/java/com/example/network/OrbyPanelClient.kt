/*
 * Fetches and parses panel and catalog data over one shared OkHttp client. authenticateMac sends a
 * device MAC to the panel and turns its JSON reply into a PanelAuthResponse. That response carries
 * account, notice and update fields, plus any channels, movies, series and users delivered inline.
 * For catalog calls, executeXtreamRequestWithFallback finds a base URL that answers, and that
 * base, with the user and password, is built into every stream URL the streamParse functions
 * produce. parseCategoriesJson fills the id-to-name map those parsers use for labels, so
 * categories should be loaded before the streams that refer to them.
 */
package com.example.network

import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import com.example.model.Channel
import com.example.model.ExpiryNotice
import com.example.model.MacUserAccount
import com.example.model.Movie
import com.example.model.Series
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente HTTP do painel (autenticação por MAC) e da API Xtream (player_api.php).
 */
object OrbyPanelClient {
    private const val TAG = "OrbyPanelClient"
    /**
     * Sent on every request built here, both the fallback catalog calls and the MAC
     * authentication.
     */
    private const val USER_AGENT = "OrbyPlay/5.0 (Android TV; MAC Auth)"

    /**
     * One client serves every call in this object. A connect attempt gives up after 10 s and a
     * read after 30 s without data. Redirects are followed, so a base that redirects still
     * succeeds when the final response is 2xx.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Tenta a base informada e depois o outro esquema (http <-> https). Devolve a resposta bem
     * sucedida e a base que respondeu, ou null e a base informada.
     */
    fun executeXtreamRequestWithFallback(baseUrl: String, query: String): Pair<Response?, String> {
        val base = baseUrl.trim().trimEnd('/').let { if (it.contains("://")) it else "http://$it" }
        val other = if (base.startsWith("https://", ignoreCase = true)) "http://" + base.substring(8) else "https://" + base.substringAfter("://")
        // At most two attempts, in order, and the first 2xx response wins.
        for (candidate in listOf(base, other)) {
            try {
                // The query is joined after a single slash. A malformed URL makes the builder
                // throw, which the catch below turns into a move to the next candidate.
                val req = Request.Builder().url("$candidate/$query").addHeader("User-Agent", USER_AGENT).build()
                // execute blocks the calling thread until the response headers arrive or an I/O
                // error is thrown.
                val res = client.newCall(req).execute()
                // The winning response is returned still open, so the caller must read and close
                // its body.
                if (res.isSuccessful) return Pair(res, candidate)
                // Non-2xx responses are closed here to release the connection before the other
                // scheme is tried.
                res.close()
            } catch (e: Exception) {
                // Timeouts, unreachable hosts and bad URLs are only logged, and the loop goes on
                // to the next candidate.
                Log.w(TAG, "Falha em $candidate: ${e.message}")
            }
        }
        // When both attempts fail, the returned base is the normalized one, not the raw argument.
        return Pair(null, base)
    }

    /** Lê [{"category_id","category_name"}]: preenche o mapa id -> nome e a lista de nomes. */
    fun parseCategoriesJson(body: String, categoryMap: MutableMap<String, String>, categoryNames: MutableList<String>) {
        // A body that is not a JSON array returns at once and leaves both collections unchanged.
        val array = try { JSONArray(body) } catch (e: Exception) { return }
        for (i in 0 until array.length()) {
            // Entries that are not objects are skipped.
            val obj = array.optJSONObject(i) ?: continue
            val name = obj.optString("category_name", "").trim()
            // A blank name skips the entry entirely, so it adds nothing to either the map or the
            // list.
            if (name.isEmpty()) continue
            // A missing id is stored under the "" key, and a repeated id overwrites the earlier
            // name.
            categoryMap[obj.optString("category_id", "")] = name
            // Names stay unique in first-seen order. Two ids with the same name share one list
            // entry but keep separate map keys.
            if (name !in categoryNames) categoryNames.add(name)
        }
    }

    /**
     * Objects without stream_id are dropped. For {"stream_id":"12","name":"","category_id":"3"}
     * with map {"3":"Esportes"}, the name falls back to "Canal 12", the category becomes
     * "Esportes" and the URL ends in "/live/<user>/<pass>/12.ts".
     */
    fun streamParseChannels(input: InputStream, activeBase: String, user: String, pass: String, categoryMap: Map<String, String>): List<Channel> =
        readObjects(input) { o ->
            val id = o["stream_id"] ?: return@readObjects null
            Channel(
                id = id,
                name = o["name"] ?: "Canal $id",
                category = categoryMap[o["category_id"]] ?: "Geral",
                streamUrl = "$activeBase/live/$user/$pass/$id.ts",
                logoUrl = o["stream_icon"] ?: ""
            )
        }

    /**
     * The file extension comes from container_extension and defaults to mp4. For id "7" with "mkv"
     * the URL ends in "/movie/<user>/<pass>/7.mkv".
     */
    fun streamParseMovies(input: InputStream, activeBase: String, user: String, pass: String, categoryMap: Map<String, String>): List<Movie> =
        readObjects(input) { o ->
            val id = o["stream_id"] ?: return@readObjects null
            Movie(
                id = id,
                title = o["name"] ?: "Filme $id",
                category = categoryMap[o["category_id"]] ?: "Filmes",
                duration = o["duration"] ?: "",
                rating = o["rating"] ?: "",
                year = o["year"] ?: "",
                description = o["plot"] ?: "",
                streamUrl = "$activeBase/movie/$user/$pass/$id.${o["container_extension"] ?: "mp4"}",
                posterUrl = o["stream_icon"] ?: ""
            )
        }

    /**
     * Keyed by series_id rather than stream_id. The poster comes from "cover", and seasons start
     * empty.
     */
    fun streamParseSeries(input: InputStream, activeBase: String, user: String, pass: String, categoryMap: Map<String, String>): List<Series> =
        readObjects(input) { o ->
            val id = o["series_id"] ?: return@readObjects null
            Series(
                id = id,
                title = o["name"] ?: "Série $id",
                category = categoryMap[o["category_id"]] ?: "Séries",
                rating = o["rating"] ?: "",
                year = o["year"] ?: "",
                description = o["plot"] ?: "",
                seasons = emptyList(),
                posterUrl = o["cover"] ?: ""
            )
        }

    /** Percorre um array JSON de objetos sem carregá-lo inteiro; guarda só os valores simples. */
    private fun <T> readObjects(input: InputStream, build: (Map<String, String>) -> T?): List<T> {
        val result = mutableListOf<T>()
        // use closes the JsonReader, which closes the reader and the input stream on every exit,
        // including the early return and exceptions. The text is decoded as UTF-8.
        JsonReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
            if (reader.peek() != JsonToken.BEGIN_ARRAY) return result
            // Reached only when the top-level value is an array; otherwise the check above returns
            // an empty list.
            reader.beginArray()
            while (reader.hasNext()) {
                // Elements that are not objects, such as numbers, nested arrays or null, are
                // skipped whole.
                if (reader.peek() != JsonToken.BEGIN_OBJECT) { reader.skipValue(); continue }
                // A fresh map is made for each object, and a key repeated inside one object keeps
                // its last value.
                val fields = mutableMapOf<String, String>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Only flat scalars are kept. Numbers keep their text, so 12 becomes "12".
                    // Nested objects, arrays and nulls are skipped.
                    when (reader.peek()) {
                        JsonToken.STRING, JsonToken.NUMBER -> fields[name] = reader.nextString()
                        JsonToken.BOOLEAN -> fields[name] = reader.nextBoolean().toString()
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Empty strings are removed before build, so "" behaves like a missing key and
                // triggers the builder's defaults. A null from build drops the object.
                build(fields.filterValues { it.isNotEmpty() })?.let { result.add(it) }
            }
        }
        return result
    }

    /**
     * Autentica o MAC no painel (api.php?a=auth). Qualquer resposta vira um PanelAuthResponse;
     * uma falha de rede é lançada para que o chamador use o cache offline.
     */
    suspend fun authenticateMac(baseUrl: String, mac: String): PanelAuthResponse = withContext(Dispatchers.IO) {
        // Trailing slashes are removed from the base before the auth path and the mac parameter
        // are appended.
        val req = Request.Builder().url("${baseUrl.trimEnd('/')}/api.php?a=auth&mac=$mac")
            .addHeader("User-Agent", USER_AGENT)
            .build()
        // Network errors from execute are not caught and propagate to the caller. The body is read
        // in full and the response is closed by use, with a missing body becoming "".
        val (code, body) = client.newCall(req).execute().use { it.code to (it.body?.string() ?: "") }
        // The HTTP status is not checked on its own, so any JSON body is parsed whatever the code.
        // A non-JSON body yields ok=false with the code in the text, for example "(HTTP 502)", and
        // rawJson keeps the body.
        val json = try { JSONObject(body) } catch (e: Exception) {
            return@withContext PanelAuthResponse(ok = false, erro = "Resposta inválida do painel (HTTP $code)", rawJson = body)
        }
        // Missing keys, empty strings and the literal "null" (what optString yields for a JSON
        // null) all map to null.
        fun str(key: String) = json.optString(key, "").takeIf { it.isNotEmpty() && it != "null" }
        // Built only when expiryNotice is an object. daysRemaining is null when the key is absent
        // or JSON null, which keeps it distinct from 0. recheckIntervalHours defaults to 4.
        val notice = json.optJSONObject("expiryNotice")?.let { n ->
            ExpiryNotice(
                active = n.optBoolean("active"),
                type = n.optString("type", "normal"),
                situation = n.optString("situation", "Ativo"),
                daysRemaining = if (n.has("daysRemaining") && !n.isNull("daysRemaining")) n.optInt("daysRemaining") else null,
                expiryDate = n.optString("expiryDate"),
                message = n.optString("message"),
                urgency = n.optString("urgency", "nenhuma"),
                recheckIntervalHours = n.optInt("recheckIntervalHours", 4),
                serverTime = n.optString("serverTime"),
                whatsapp = n.optString("whatsapp", "").takeIf { it.isNotEmpty() },
                deviceToken = n.optString("deviceToken")
            )
        }
        // A missing or non-array key gives an empty list, and non-object elements are dropped.
        fun objects(key: String) = json.optJSONArray(key)?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()
        // Each account takes the mac argument rather than a reply field. A missing id falls back
        // to MAC plus index, so the second entry for "AA:BB" gets "AA:BB_1".
        val users = objects("users").mapIndexed { i, u ->
            MacUserAccount(
                id = u.optString("id", "${mac}_$i"),
                mac = mac,
                username = u.optString("username"),
                password = u.optString("password"),
                clientName = u.optString("clientName"),
                expiry = u.optString("expiry", "Ilimitado"),
                serverDns = u.optString("serverDns"),
                isActive = u.optBoolean("isActive"),
                status = u.optString("status", "Ativo")
            )
        }
        // Boolean flags default to false when absent, so a reply without "ok" counts as failure.
        // remoteVersionCode is null only when the key is absent; a present non-numeric value
        // becomes 0.
        PanelAuthResponse(
            ok = json.optBoolean("ok"),
            isPendente = json.optBoolean("isPendente"),
            erro = str("erro"),
            wallpaper = str("wallpaper"),
            linkAtivacao = str("linkAtivacao"),
            nome = str("nome"),
            vencimento = str("vencimento"),
            dns = str("dns"),
            username = str("username"),
            password = str("password"),
            m3uUrl = str("m3uUrl"),
            whatsappUrl = str("whatsappUrl"),
            rawJson = body,
            parsedChannels = objects("parsedChannels").map {
                // Inline channels default their category to "Geral", the same fallback the stream
                // parser uses.
                Channel(it.optString("id"), it.optString("name"), it.optString("category", "Geral"), it.optString("streamUrl"), it.optString("logoUrl"))
            },
            parsedMovies = objects("parsedMovies").map {
                Movie(
                    it.optString("id"), it.optString("title"), it.optString("category", "Filmes"), it.optString("duration"), it.optString("rating"),
                    it.optString("year"), it.optString("description"), it.optString("streamUrl"), it.optString("posterUrl")
                )
            },
            parsedSeries = objects("parsedSeries").map {
                // Inline series also start with empty seasons and default their category to
                // "Séries".
                Series(
                    it.optString("id"), it.optString("title"), it.optString("category", "Séries"), it.optString("rating"), it.optString("year"),
                    it.optString("description"), emptyList(), it.optString("posterUrl")
                )
            },
            parsedUsers = users,
            remoteUpdateUrl = str("remoteUpdateUrl"),
            remoteVersionName = str("remoteVersionName"),
            remoteVersionCode = if (json.has("remoteVersionCode")) json.optInt("remoteVersionCode") else null,
            isUpdateMandatory = json.optBoolean("isUpdateMandatory"),
            updateNotes = str("updateNotes"),
            remoteNotice = str("remoteNotice"),
            expiryNotice = notice
        )
    }
}
