/*
 * Drives MainActivity under Robolectric on a landscape 960x540dp screen through a Compose test
 * rule, and checks in one test the image loader that Coil takes from the application, the
 * dashboard and settings texts, the keep-screen-on window flag and closing the player. The test
 * reads the view model from the activity's own ViewModelProvider, so state that it writes reaches
 * the same instance that the UI observes. FreshViewModelFactory has to run before the activity
 * rule starts, and the rule orders 0 and 1 make it do so.
 */
package com.example

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import coil.Coil
import coil.memory.MemoryCache
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.PlayerState
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MainActivityTest {
    /**
     * Order 0 clears the static factory before the order 1 rule launches the activity; if the
     * order were reversed, the activity could get view models tied to an earlier test's
     * Application.
     */
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A provider is built on each read, but for the same activity it returns the stored
     * MainViewModel, so every read sees one instance.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /**
     * The infix `and` binds tighter than `!=`, so the flags are masked first and the single bit is
     * then tested against zero.
     */
    private fun keepScreenOnFlag() = rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun launchOpensDashboardAndJoinsSettingsPlayerAndKeepScreenOn() {
        // OrbyApplication is the manifest's application, so Coil takes its loader
        val loader = Coil.imageLoader(rule.activity)
        assertTrue(loader.diskCache!!.directory.toString().endsWith("orby_image_cache"))
        // An 8x8 bitmap under a known key lets the two trim levels below be told apart by whether
        // the entry survives.
        loader.memoryCache!![MemoryCache.Key("logo")] = MemoryCache.Value(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565))
        rule.activity.application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        assertTrue(loader.memoryCache!![MemoryCache.Key("logo")] != null)
        // The background trim level leaves the entry in place, while the moderate level leaves the
        // memory cache with a size of 0.
        rule.activity.application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE)
        assertEquals(0, loader.memoryCache!!.size)

        rule.onNodeWithText("TV Ao Vivo").assertExists()
        rule.onNodeWithText("Pronto • Aguardando sincronização por MAC").assertExists()
        // The flag is already set right after launch, before any setting is touched.
        assertTrue(keepScreenOnFlag())

        rule.onNodeWithText("Configurações").performClick()
        rule.onNodeWithText("Manter tela ligada").assertExists()
        // The setting is changed through the view model rather than the switch, and waitForIdle
        // lets recomposition apply it to the window before the flag is read.
        viewModel.setKeepScreenOn(false)
        rule.waitForIdle()
        assertTrue(!keepScreenOnFlag())
        rule.onNodeWithText("Fechar").performClick()
        assertTrue(!viewModel.uiState.value.isSettingsOpen)

        // A PlayerState is written straight into the state flow, so the player opens without going
        // through any channel list.
        viewModel._uiState.update { it.copy(playerState = PlayerState(title = "Canal Teste", streamUrl = "http://127.0.0.1:9/x.ts", isLive = true)) }
        rule.onNodeWithText("Canal Teste").assertExists()
        // The back button clears playerState and returns the UI to the dashboard screen, and the
        // three checks below confirm both effects.
        rule.onNodeWithContentDescription("Voltar").performClick()
        assertNull(viewModel.uiState.value.playerState)
        rule.onNodeWithText("TV Ao Vivo").assertExists()
        assertEquals(com.example.viewmodel.Screen.DASHBOARD, viewModel.uiState.value.currentScreen)
    }
}
