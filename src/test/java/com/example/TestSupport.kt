package com.example

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/** An Xtream server on MockWebServer (user "u", password "pw"), shared by the tests. */
object Xtream {
    const val LIVE_CATEGORIES = """[{"category_id":"1","category_name":"Esportes | Futebol"},{"category_id":"2","category_name":"Esportes | Basquete"},{"category_id":"3","category_name":"Notícias"}]"""
    const val LIVE_STREAMS = """[{"stream_id":101,"name":"Gol HD","category_id":"1","stream_icon":"/img/101.png"},{"stream_id":102,"name":"Cesta","category_id":"2"},{"stream_id":103,"name":"Jornal","category_id":"3"}]"""
    const val VOD_STREAMS = """[{"stream_id":201,"name":"Perseguição","category_id":"11","rating":"7.5","container_extension":"mkv"},{"stream_id":202,"name":"Férias","category_id":"12"}]"""
    const val SERIES_INFO = """{"episodes":{"2":[{"id":"3021","episode_num":1,"title":"Volta","container_extension":"mp4"}],"1":[{"id":"3011","episode_num":1,"title":"Início","container_extension":"mp4"},{"id":"3012","episode_num":2,"title":"Ponte","container_extension":"mp4"}]}}"""
    val PNG: ByteArray = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC")

    fun start(liveStreams: String = LIVE_STREAMS, m3u: String = ""): MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                if (url.encodedPath.startsWith("/img/")) return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(PNG))
                if (url.queryParameter("password") != "pw") return MockResponse().setResponseCode(401)
                if (url.encodedPath == "/get.php") return MockResponse().setBody(m3u)
                return MockResponse().setBody(
                    when (url.queryParameter("action")) {
                        "get_live_categories" -> LIVE_CATEGORIES
                        "get_live_streams" -> liveStreams
                        "get_vod_categories" -> """[{"category_id":"11","category_name":"Ação"},{"category_id":"12","category_name":"Comédia"}]"""
                        "get_vod_streams" -> VOD_STREAMS
                        "get_series_categories" -> """[{"category_id":"21","category_name":"Drama"}]"""
                        "get_series" -> """[{"series_id":301,"name":"Cidade","category_id":"21","cover":"/img/c.png"}]"""
                        "get_series_info" -> SERIES_INFO
                        else -> "[]"
                    }
                )
            }
        }
        start()
    }
}

fun MockWebServer.base(): String = url("/").toString().trimEnd('/')

/**
 * Runs the main looper, advancing its clock (ExoPlayer's time), until [condition] holds: for work
 * that the view model launches on Main and for playback.
 */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * androidx keeps the factory of the first Application it saw in a static; Robolectric gives each
 * test a new Application, so later tests would get view models of a dead one. Put it before the
 * rule that launches the activity.
 */
class FreshViewModelFactory : TestWatcher() {
    override fun starting(description: Description) {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
}
