/*
 * Robolectric UI tests that run MainActivity in a landscape tablet-sized configuration and cover
 * four areas: the dashboard tiles, MAC sync against a mock panel, saving player progress and the
 * resume prompt. Each test reads the activity's MainViewModel and sometimes writes its _uiState
 * directly, which skips the network when the flow under test doesn't need it. Persistence is
 * checked by building a second MainViewModel on the same application. MockWebServer stands in for
 * both the panel and the media host.
 */
package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import com.example.MainActivity
import com.example.FreshViewModelFactory
import com.example.base
import com.example.waitFor
import com.example.model.ExpiryNotice
import com.example.model.Movie
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.PlayerState
import com.example.viewmodel.Screen
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.flow.update
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class DashboardMacPlayerTest {
    /**
     * Lower order makes this the outer rule, so its setup runs before the activity rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolved from the activity on every access, so the test reads the instance the screens
     * observe.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /**
     * Back goes through the dispatcher on the UI thread, the same path a back key takes, so the
     * activity's own back handling runs.
     */
    private fun pressBack() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun dashboardTilesOpenTheirScreensAndBackReturns() {
        // Each tile must switch currentScreen, and one back press must return to the dashboard,
        // where the MAC tile is visible again.
        mapOf("TV Ao Vivo" to Screen.LIVE_CHANNELS, "Filmes" to Screen.MOVIES, "Séries" to Screen.SERIES, "Ativação MAC" to Screen.MAC_AUTH).forEach { (tile, screen) ->
            rule.onNodeWithText(tile).performClick()
            rule.waitForIdle()
            assertEquals(screen, viewModel.uiState.value.currentScreen)
            pressBack()
            rule.onNodeWithText("Ativação MAC").assertExists()
        }
        // The notice is injected straight into state, and dismissing it must remove the message
        // from the tree.
        viewModel._uiState.update { it.copy(expiryNotice = ExpiryNotice(active = true, type = "um_dia", message = "Seu plano vence amanhã"), showExpiryNotice = true) }
        rule.onNodeWithText("Seu plano vence amanhã").assertExists()
        rule.onNodeWithText("Dispensar").performClick()
        rule.onNodeWithText("Seu plano vence amanhã").assertDoesNotExist()
    }

    @Test
    fun macSyncRefusedByThePanelShowsTheWaitingStatus() {
        val panel = MockWebServer()
        // Responses are served in queue order: the first answers the ping and the second is the
        // sync refusal marked pending.
        panel.enqueue(MockResponse().setBody("""{"ok":true}"""))
        panel.enqueue(MockResponse().setBody("""{"ok":false,"isPendente":true,"erro":"Aguardando liberação","linkAtivacao":"http://ativar"}"""))
        panel.start()
        rule.onNodeWithText("Ativação MAC").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(panel.base())
        rule.onNodeWithText("Sincronizar Dispositivo").performClick()
        // Waits up to 10 seconds for isConnecting to clear, so the assertions see the finished
        // sync.
        rule.waitUntil(10_000) { !viewModel.uiState.value.isConnecting }
        rule.onNodeWithText("Aguardando Ativação do Dispositivo").assertExists()
        rule.onNodeWithText("Aguardando liberação").assertExists()
        rule.onNodeWithText("http://ativar").assertExists()
        rule.onNodeWithText("MAC: ${viewModel.uiState.value.macAddress}").assertExists()
        // The ping succeeded even though the sync was refused, so the two results are tracked
        // apart.
        assertTrue(viewModel.uiState.value.isPingOk)
        assertEquals("/api.php?a=ping", panel.takeRequest().path)
        panel.shutdown()
    }

    @Test
    fun playerPlaysTheStreamAndSavesProgressOnClose() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Every path gets the same 3-second WAV, so the .mp4 URL plays as audio and reaches
            // its end quickly.
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(wav(seconds = 3)))
        }
        server.start()
        // Setting playerState directly opens the player without a movie screen, and contentId 7
        // keys the saved progress.
        viewModel._uiState.update { it.copy(playerState = PlayerState(title = "Filme", streamUrl = server.url("/movie/u/p/7.mp4").toString(), contentId = "7")) }
        rule.waitForIdle()
        // Played to the end: the listener saves it as finished
        waitFor { viewModel.uiState.value.playbackProgressMap["7"]?.isFinished == true }
        pressBack()
        assertNull(viewModel.uiState.value.playerState)
        rule.waitForIdle()
        // A fresh MainViewModel must see the entry, so this checks stored progress rather than
        // memory; 3 seconds of audio gives 3_000 ms.
        val saved = MainViewModel(rule.activity.application).uiState.value.playbackProgressMap["7"]!!
        assertEquals(3_000L, saved.durationMs)
        assertTrue(saved.isWatched)
        server.shutdown()
    }

    @Test
    fun resumePromptStartsThePlayerAtTheSavedPositionOrAtZero() {
        val movie = Movie("5", "Fuga", "Ação", "", "", "", "", "http://127.0.0.1:9/5.mp4")
        // 65_000 ms of 600_000 ms, not finished: the prompt shows these as 1:05 and 10:00.
        viewModel.updatePlaybackProgress("5", "Fuga", 65_000, 600_000, false)
        viewModel.playMovie(movie)
        rule.onNodeWithText("Você parou em 1:05 de 10:00").assertExists()
        rule.onNodeWithText("Continuar").performClick()
        assertEquals(65_000L, viewModel.uiState.value.playerState!!.startPositionMs)
        viewModel.closePlayer()
        // The same unfinished 65 s progress is recorded again before the second prompt, which this
        // time is answered with Recomeçar.
        viewModel.updatePlaybackProgress("5", "Fuga", 65_000, 600_000, false)
        viewModel.playMovie(movie)
        rule.onNodeWithText("Recomeçar").performClick()
        assertEquals(0L, viewModel.uiState.value.playerState!!.startPositionMs)
        assertNull(viewModel.uiState.value.resumePromptContent)
        // A watched movie plays from the start without asking
        viewModel.closePlayer()
        // Position equal to duration with the finished flag set: no prompt appears and playback
        // starts at 0.
        viewModel.updatePlaybackProgress("5", "Fuga", 600_000, 600_000, true)
        viewModel.playMovie(movie)
        assertFalse(viewModel.uiState.value.resumePromptContent != null)
        assertEquals(0L, viewModel.uiState.value.playerState!!.startPositionMs)
    }

    /** A PCM WAV (8 kHz, mono, 16 bit) of silence. */
    private fun wav(seconds: Int): ByteArray {
        // Two bytes per sample at 8000 samples per second: 3 seconds gives 48_000 data bytes in a
        // 48_044-byte array.
        val data = 8000 * 2 * seconds
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray()); putInt(16)
            // Format 1 (PCM), one channel, 8000 Hz, byte rate 8000 × 2 = 16000, block align 2, 16
            // bits. ByteBuffer.allocate leaves the data after the header at zero.
            putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }
}
