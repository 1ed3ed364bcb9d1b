/*
 * Robolectric UI tests of the live channels screen. They cover folder and subfolder filtering,
 * select-then-play taps, favourites, the grid toggle and saving the preview image to the gallery.
 * openLive puts three channels straight into the activity's MainViewModel and navigates there.
 * shown() gives a Boolean presence check for the filter assertions.
 */
package com.example.ui

import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.example.FreshViewModelFactory
import com.example.MainActivity
import com.example.Xtream
import com.example.model.Channel
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.Screen
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LiveChannelsScreenTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val viewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /**
     * The pipe in a category shows up as a folder with a subfolder, so Esportes holds Futebol and
     * Basquete.
     */
    private fun openLive(logoUrl: String = "") {
        val channels = listOf(
            Channel("101", "Gol HD", "Esportes | Futebol", "http://h/live/u/p/101.ts", logoUrl),
            Channel("102", "Cesta", "Esportes | Basquete", "http://h/live/u/p/102.ts"),
            Channel("103", "Jornal", "Notícias", "http://h/live/u/p/103.ts")
        )
        viewModel._uiState.update { it.copy(channelList = channels, channelCategories = viewModel.sortWithFavoritesFirst(channels.map { c -> c.category })) }
        viewModel.navigateTo(Screen.LIVE_CHANNELS)
    }

    /**
     * Returns a Boolean and allows several matches, where assertExists would fail on a name shown
     * in both the list and the preview.
     */
    private fun shown(name: String) = rule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun foldersAndSubFoldersFilterTheChannelsWithTheirCounts() {
        openLive()
        // Counts follow openLive's data: no favourites yet, three in all, one news channel and two
        // under Esportes.
        rule.onNodeWithText("⭐ Favoritos (0)").assertExists()
        rule.onNodeWithText("Todos (3)").assertExists()
        rule.onNodeWithText("Notícias (1)").assertExists()
        rule.onNodeWithText("Esportes (2)").performClick()
        assertTrue(shown("Gol HD") && shown("Cesta") && !shown("Jornal"))
        rule.onNodeWithText("Todas as Subpastas").assertExists()
        rule.onNodeWithText("Basquete").performClick()
        assertTrue(shown("Cesta") && !shown("Gol HD"))
        rule.onNodeWithText("Notícias (1)").performClick()
        assertTrue(shown("Jornal") && !shown("Cesta"))
        // Notícias has no subfolders, so the Basquete chip must disappear when the folder changes.
        rule.onNodeWithText("Basquete").assertDoesNotExist()
    }

    @Test
    fun firstTapSelectsSecondPlaysAndFavouritesAndGridFollow() {
        openLive()
        rule.onNodeWithText("Todos (3)").performClick()
        // The first tap only selects the channel and fills the preview panel without starting
        // playback.
        rule.onNodeWithText("Gol HD").performClick()
        assertEquals("101", viewModel.uiState.value.selectedChannel?.id)
        rule.onNodeWithText("Agora: Programação Ao Vivo").assertExists()
        // The name now appears more than once, so the first match is taken, and a second tap on
        // the selected channel plays its stream.
        rule.onAllNodesWithText("Gol HD").onFirst().performClick()
        assertEquals("http://h/live/u/p/101.ts", viewModel.uiState.value.playerState?.streamUrl)
        viewModel.closePlayer()

        // Favouriting the first row, Gol HD, must raise the favourites count to 1 and store its id
        // for a fresh view model.
        rule.onAllNodesWithContentDescription("Favoritar").onFirst().performClick()
        rule.onNodeWithText("⭐ Favoritos (1)").performClick()
        assertTrue(shown("Gol HD") && !shown("Cesta"))
        assertEquals(setOf("101"), MainViewModel(rule.activity.application).uiState.value.favoriteChannelIds)

        // The toggle's description flips to the other mode, and the channel stays visible in the
        // grid.
        rule.onNodeWithContentDescription("Ver em grade").performClick()
        rule.onNodeWithContentDescription("Ver em lista").assertExists()
        assertTrue(shown("Gol HD"))
    }

    @Test
    fun savingThePreviewImageWritesItToTheGallery() {
        val server = Xtream.start()
        openLive(logoUrl = server.url("/img/101.png").toString())
        rule.onNodeWithText("Todos (3)").performClick()
        rule.onNodeWithText("Gol HD").performClick()
        // The button may sit outside the visible part of the preview, so it is scrolled into view
        // first.
        rule.onNodeWithText("Salvar imagem").performScrollTo().performClick()
        rule.waitUntil(10_000) { shown("✓ Imagem Salva na Galeria!") }
        // Robolectric's resolver shadow records inserts, and single() fails unless exactly one
        // image was written.
        val insert = shadowOf(rule.activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // The space in the channel name becomes an underscore, followed by a suffix the test
        // doesn't pin down.
        assertTrue(insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("Gol_HD_"))
        server.shutdown()
    }
}
