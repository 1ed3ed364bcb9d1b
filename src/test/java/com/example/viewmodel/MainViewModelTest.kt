/*
 * Robolectric tests of MainViewModel without an activity. Each test builds the view model on the
 * test application and drives it through its public calls or _uiState. They cover the panel's MAC
 * responses, the offline cache across restarts, the M3U fallback, next-episode order, back
 * navigation and user-list sync. Restarts are simulated by building another MainViewModel on the
 * same application, so stored data carries across instances within a test.
 */
package com.example.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.Xtream
import com.example.base
import com.example.model.Episode
import com.example.model.ExpiryNotice
import com.example.model.MacUserAccount
import com.example.model.Season
import com.example.model.Series
import com.example.network.PanelAuthResponse
import com.example.waitFor
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun acceptedMacLoadsContentCachesItAndServesItOffline() {
        val server = Xtream.start()
        val viewModel = MainViewModel(app)
        runBlocking {
            // Runs inside runBlocking, so the lists are loaded from the test server before the
            // state is read.
            viewModel.handleMacAuthResponse(
                PanelAuthResponse(
                    ok = true, nome = "Ana", vencimento = "2027-01-01", dns = server.base(), username = "u", password = "pw",
                    expiryNotice = ExpiryNotice(active = true, type = "hoje", message = "Vence hoje"),
                    parsedUsers = listOf(MacUserAccount(username = "sala", password = "1"))
                )
            )
        }
        val s = viewModel.uiState.value
        assertEquals("Ana", s.clientName)
        assertEquals(server.base(), s.activeXtreamDns)
        assertEquals(3, s.channelList.size)
        assertEquals(listOf("⭐ Favoritos", "Todos", "Esportes | Futebol", "Esportes | Basquete", "Notícias"), s.channelCategories)
        assertEquals(2, s.movieList.size)
        assertEquals(listOf("⭐ Favoritos", "Todos", "Ação", "Comédia"), s.movieCategories)
        assertEquals(1, s.seriesList.size)
        assertTrue(s.isConnected && s.isListLoaded && s.showExpiryNotice)
        // The status counts what was loaded: 3 channels, 2 movies and 1 series.
        assertEquals("Dispositivo Ativo (3 canais • 2 filmes • 1 séries)", s.connectionStatus)
        assertEquals("sala", s.registeredMacUsers.single().username)
        server.shutdown()

        // A restart reads the cached account and lists; a sync that can't reach the panel keeps them
        val restarted = MainViewModel(app)
        assertEquals("Ana", restarted.uiState.value.clientName)
        assertEquals(3, restarted.uiState.value.channelList.size)
        assertTrue(restarted.uiState.value.isOfflineCacheActive)
        assertEquals(listOf("sala"), restarted.uiState.value.registeredMacUsers.map { it.username })
        // Pointing the sync at the stopped server makes the panel unreachable, so the ping fails
        // and the cached lists stay.
        restarted.updateServerDns(server.base())
        restarted.syncByMac()
        waitFor { !restarted.uiState.value.isConnecting }
        assertFalse(restarted.uiState.value.isPingOk)
        assertEquals("Sem conexão com o painel • usando cache offline", restarted.uiState.value.connectionStatus)
        assertEquals(2, restarted.uiState.value.movieList.size)

        // A real finish clears the cached lists, not the account
        restarted.onAppFinalized()
        val afterFinish = MainViewModel(app).uiState.value
        assertEquals("Ana", afterFinish.clientName)
        assertTrue(afterFinish.channelList.isEmpty() && !afterFinish.isOfflineCacheActive)
    }

    @Test
    fun refusedMacShowsTheErrorAndLoadsNothing() = runBlocking {
        val viewModel = MainViewModel(app)
        // A refusal without the pending flag sets its error as the status and leaves both the
        // pending and connected flags false.
        viewModel.handleMacAuthResponse(PanelAuthResponse(ok = false, erro = "MAC bloqueado"))
        assertEquals("MAC bloqueado", viewModel.uiState.value.connectionStatus)
        assertFalse(viewModel.uiState.value.isPendenteAtivacao || viewModel.uiState.value.isConnected)
    }

    @Test
    fun m3uFillsChannelsWhenTheXtreamApiHasNone() {
        // One entry named Rádio Web in group Rádios, and the Xtream live list is empty, so
        // channels must come from this playlist.
        val m3u = "#EXTM3U\n#EXTINF:-1 tvg-logo=\"\" group-title=\"Rádios\",Rádio Web\nhttp://h/live/u/pw/9.ts\n"
        val server = Xtream.start(liveStreams = "[]", m3u = m3u)
        val viewModel = MainViewModel(app)
        runBlocking { viewModel.handleMacAuthResponse(PanelAuthResponse(ok = true, dns = server.base(), username = "u", password = "pw")) }
        assertEquals(listOf("Rádio Web"), viewModel.uiState.value.channelList.map { it.name })
        // Drains every recorded request and picks the first playlist request to check its query.
        assertEquals("/get.php?username=u&password=pw&type=m3u_plus&output=ts", (1..server.requestCount).map { server.takeRequest().path }.first { it!!.startsWith("/get.php") })
        server.shutdown()
    }

    @Test
    fun nextEpisodeFollowsSeasonOrder() {
        val ep = { id: String, n: Int -> Episode(id, n, "E$n", "", "", "http://h/$id.mp4") }
        // Season 2 is listed before season 1, so the next episode must follow season numbers, not
        // list position: 1/1 → 1/2 → 2/1 → none.
        val series = Series("9", "Série", "Drama", "", "", "", listOf(Season(2, listOf(ep("21", 1))), Season(1, listOf(ep("11", 1), ep("12", 2)))))
        val viewModel = MainViewModel(app)
        viewModel._uiState.update { it.copy(seriesList = listOf(series)) }
        // seasons[1] is season 1 here, because of the list order above.
        viewModel.playEpisode(series, 1, series.seasons[1].episodes[0])
        assertEquals("12", viewModel.getNextEpisode()!!.second.id)
        viewModel.playNextEpisode()
        assertEquals("http://h/12.mp4", viewModel.uiState.value.playerState!!.streamUrl)
        // After the last episode of season 1, the next one is season 2's first episode, id 21.
        assertEquals(2 to "21", viewModel.getNextEpisode()!!.let { it.first to it.second.id })
        viewModel.playNextEpisode()
        assertEquals(2, viewModel.uiState.value.playerState!!.seasonNumber)
        assertNull(viewModel.getNextEpisode())
    }

    @Test
    fun backRestoresTheScreenWithItsCategoryAndStopsOnTheDashboard() {
        val viewModel = MainViewModel(app)
        viewModel.navigateTo(Screen.MOVIES)
        viewModel.selectMovieCategory("Ação")
        viewModel.navigateTo(Screen.SERIES)
        viewModel.selectMovieCategory("Todos")
        viewModel.goBack()
        assertEquals(Screen.MOVIES to "Ação", viewModel.uiState.value.let { it.currentScreen to it.selectedMovieCategory })
        viewModel.goBack()
        // The first of these reaches the dashboard, and the second finds an empty history and
        // stays there.
        viewModel.goBack()
        assertEquals(Screen.DASHBOARD, viewModel.uiState.value.currentScreen)
        assertTrue(viewModel.uiState.value.navigationHistory.isEmpty())
    }

    @Test
    fun syncingUsersReplacesTheListOnlyWhenThePanelAccepts() {
        val server = MockWebServer()
        // The first reply is a pending refusal, which must keep the sala account; the second is
        // accepted with one user and replaces it.
        server.enqueue(MockResponse().setBody("""{"ok":false,"isPendente":true,"erro":"Aguardando"}"""))
        server.enqueue(MockResponse().setBody("""{"ok":true,"users":[{"username":"quarto","password":"2","serverDns":"http://x"}]}"""))
        server.start()
        val viewModel = MainViewModel(app)
        viewModel.updateServerDns(server.base())
        viewModel._uiState.update { it.copy(registeredMacUsers = listOf(MacUserAccount(username = "sala"))) }
        viewModel.syncMacUsers()
        waitFor { viewModel.uiState.value.connectionStatus == "Aguardando" }
        assertEquals("sala", viewModel.uiState.value.registeredMacUsers.single().username)
        viewModel.syncMacUsers()
        waitFor { viewModel.uiState.value.registeredMacUsers.singleOrNull()?.username == "quarto" }
        // The replacement is stored with its serverDns, as a fresh view model shows.
        assertEquals("http://x", MainViewModel(app).uiState.value.registeredMacUsers.single().serverDns)
        server.shutdown()
    }
}
