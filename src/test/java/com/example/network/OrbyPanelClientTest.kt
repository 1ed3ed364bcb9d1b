/*
 * Runs OrbyPanelClient against local servers: the shared Xtream MockWebServer for the live, VOD
 * and series actions, a raw socket that speaks only plain HTTP for the scheme fallback, and queued
 * MockWebServer responses for M3U parsing and the MAC panel. The suspend calls run under
 * runBlocking. Queued responses are served in order, so each test's calls must come in the order
 * of its enqueues.
 */
package com.example.network

import com.example.Xtream
import com.example.base
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrbyPanelClientTest {

    @Test
    fun xtreamContentMapsCategoriesAndBuildsStreamUrls() = runBlocking {
        val server = Xtream.start()
        // The shared server answers only requests whose password is "pw", and each channel's
        // category name comes from its category_id in the categories list.
        val live = OrbyPanelClient.fetchXtreamLiveWithCategories(server.base(), "u", "pw")
        assertEquals(listOf("Esportes | Futebol", "Esportes | Basquete", "Notícias"), live.categories)
        val gol = live.channels.first()
        assertEquals("Esportes | Futebol", gol.category)
        // The stream URL is built as base/live/user/password/id.ts, while the icon path is passed
        // through as given, still relative.
        assertEquals("${server.base()}/live/u/pw/101.ts", gol.streamUrl)
        assertEquals("/img/101.png", gol.logoUrl)

        // The movie URL takes the stream's container_extension (mkv), and category 11 resolves to
        // its name.
        val (channels, movies, series) = fetchXtreamContent(server.base(), "u", "pw")
        assertEquals(3, channels.size)
        assertEquals("${server.base()}/movie/u/pw/201.mkv", movies[0].streamUrl)
        assertEquals("Ação", movies[0].category)
        assertEquals("Cidade", series.single().title)
        assertEquals("Drama", series.single().category)
        server.shutdown()
    }

    @Test
    fun aBaseThatFailsFallsBackToTheOtherScheme() {
        // Plain HTTP only: a TLS hello (first byte 0x16) is hung up on
        val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) {
            while (true) {
                // Once the socket is closed at the end of the test, accept throws, runCatching
                // turns that into null, and the loop ends.
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                client.use {
                    val input = it.getInputStream()
                    // A connection whose first byte is 0x16 is closed without a reply, so the
                    // https attempt fails and the client has to retry over http.
                    if (input.read() == 0x16) return@use
                    // Only the request line is read before a fixed two-byte body is written, and
                    // Connection: close ends each exchange.
                    input.bufferedReader().readLine()
                    it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n[]".toByteArray())
                }
            }
        }
        // The call starts from https with a trailing slash and reports the base that worked, as
        // http and without the slash.
        val (res, base) = OrbyPanelClient.executeXtreamRequestWithFallback("https://127.0.0.1:${socket.localPort}/", "player_api.php?action=x")
        assertEquals("http://127.0.0.1:${socket.localPort}", base)
        assertEquals("[]", res!!.body!!.string())
        socket.close()
    }

    @Test
    fun seriesInfoReadsEpisodeIdsPerSeason() = runBlocking {
        val server = Xtream.start()
        // SERIES_INFO lists season "2" before "1", so the seasons are sorted here instead of
        // relying on the map's order.
        val seasons = OrbyPanelClient.fetchSeriesInfo(server.base(), "u", "pw", "301").sortedBy { it.seasonNumber }
        assertEquals(listOf(1, 2), seasons.map { it.seasonNumber })
        val first = seasons[0].episodes[0]
        assertEquals("3011", first.id)
        // Episode URLs are built from the episode id and its extension under /series/.
        assertEquals("${server.base()}/series/u/pw/3011.mp4", first.streamUrl)
        assertEquals(listOf(1, 2), seasons[0].episodes.map { it.episodeNumber })
        server.shutdown()
    }

    @Test
    fun m3uListSortsEntriesIntoChannelsMoviesAndSeries() = runBlocking {
        val server = MockWebServer()
        server.enqueue(
            MockResponse().setBody(
                """
                #EXTM3U
                #EXTINF:-1 tvg-id="x" tvg-logo="http://logo/gol.png" group-title="Esportes | Futebol",Gol HD
                http://h/live/u/p/101.ts
                #EXTINF:-1 tvg-logo="" group-title="Rádios",Rádio Web
                http://h/radio/stream
                #EXTINF:-1 tvg-logo="http://logo/m.png" group-title="VOD Ação",Perseguição
                http://h/any/201.mkv
                #EXTINF:-1 group-title="Drama",Cidade S01E01
                http://h/series/u/p/3011.mp4
                """.trimIndent()
            )
        )
        server.start()
        val (channels, movies, series) = OrbyPanelClient.fetchM3uList(server.url("/get.php").toString())
        // The radio entry has no .ts URL and an empty logo, yet it still lands among the channels.
        assertEquals(listOf("Gol HD", "Rádio Web"), channels.map { it.name })
        assertEquals("http://logo/gol.png", channels[0].logoUrl)
        assertEquals("Esportes | Futebol", channels[0].category)
        // The live label gets a "(TS)" suffix only for the entry whose URL ends in .ts.
        assertEquals("Transmissão Ao Vivo (TS)", channels[0].epgNow)
        assertEquals("Transmissão Ao Vivo", channels[1].epgNow)
        // The "VOD Ação" group with an mkv URL is sorted as a movie even though its path is not
        // /movie/.
        assertEquals("Perseguição", movies.single().title)
        assertEquals("http://logo/m.png", movies.single().posterUrl)
        // The S01E01 name with a /series/ URL becomes a series with one episode that keeps the
        // listed URL.
        assertEquals("http://h/series/u/p/3011.mp4", series.single().seasons[0].episodes[0].streamUrl)
        server.shutdown()
    }

    @Test
    fun macAuthParsesThePanelAnswerAndThrowsWhenOffline() = runBlocking {
        val server = MockWebServer()
        // The first queued response answers ping, so ping has to be called before authenticateMac.
        server.enqueue(MockResponse().setBody("""{"ok":true}"""))
        server.enqueue(
            MockResponse().setBody(
                """{"ok":true,"nome":"Ana","vencimento":"2027-01-01","dns":"http://x","username":"u","password":"pw",
                "expiryNotice":{"active":true,"type":"um_dia","message":"Vence amanhã","daysRemaining":1},
                "users":[{"username":"sala","password":"1","serverDns":"http://y","isActive":true}],
                "parsedChannels":[{"id":"9","name":"Rádio","category":"Música","streamUrl":"http://x/9.ts"}]}"""
            )
        )
        server.enqueue(MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>"))
        server.start()
        val panel = server.base()
        assertTrue(OrbyPanelClient.ping(panel))
        val auth = OrbyPanelClient.authenticateMac(panel, "AA:BB:CC:DD:EE:FF")
        // Recorded requests come back in order, so the ping request is taken and discarded first.
        server.takeRequest() // ping
        assertEquals("/api.php?a=auth&mac=AA:BB:CC:DD:EE:FF", server.takeRequest().path)
        assertTrue(auth.ok)
        assertEquals("Ana", auth.nome)
        assertEquals("http://x", auth.dns)
        assertTrue(auth.expiryNotice!!.shouldDisplay)
        assertEquals(1, auth.expiryNotice!!.daysRemaining)
        assertEquals("sala", auth.parsedUsers.single().username)
        // The panel's user entries have no MAC of their own, and each one is given the MAC that
        // was passed in.
        assertEquals("AA:BB:CC:DD:EE:FF", auth.parsedUsers.single().mac)
        assertTrue(auth.rawJson!!.contains("Ana"))
        assertEquals("Música", auth.parsedChannels.single().category)

        // The third queued response, a 502 with an HTML body, yields ok = false with the status
        // code in erro instead of throwing.
        val broken = OrbyPanelClient.authenticateMac(panel, "AA")
        assertFalse(broken.ok)
        assertTrue(broken.erro!!.contains("502"))
        server.shutdown()

        // With the server shut down, ping returns false, while authenticateMac throws an
        // IOException.
        assertFalse(OrbyPanelClient.ping(panel))
        val failure = runCatching { OrbyPanelClient.authenticateMac(panel, "AA") }
        assertTrue(failure.exceptionOrNull() is java.io.IOException)
    }
}
