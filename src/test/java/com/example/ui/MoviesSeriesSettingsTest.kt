/*
 * Robolectric UI tests for the movies and series screens and for settings, each run against
 * MainActivity and its MainViewModel. Movie and series data are injected through _uiState, while
 * series seasons and user registration go to the Xtream test server. Stored settings and accounts
 * are checked through a second MainViewModel built on the same application.
 */
package com.example.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.FreshViewModelFactory
import com.example.MainActivity
import com.example.Xtream
import com.example.base
import com.example.model.Movie
import com.example.model.Series
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.Screen
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MoviesSeriesSettingsTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val viewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun moviesFilterByCategoryAndPlay() {
        val movies = listOf(
            Movie("201", "Perseguição", "Ação", "1h40", "7.5", "2021", "Um agente corre.", "http://h/movie/u/p/201.mkv"),
            Movie("202", "Férias", "Comédia", "", "", "", "", "http://h/movie/u/p/202.mp4")
        )
        // extractMovieCategories collects the category names from the movies before sorting,
        // giving the Ação and Comédia chips.
        viewModel._uiState.update { it.copy(movieList = movies, movieCategories = viewModel.sortWithFavoritesFirst(viewModel.extractMovieCategories(movies))) }
        viewModel.navigateTo(Screen.MOVIES)
        rule.onNodeWithText("Ação").performClick()
        assertTrue(shown("Perseguição") && !shown("Férias"))
        // Tapping a movie opens its details, where year, rating and duration are joined with
        // bullets.
        rule.onNodeWithText("Perseguição").performClick()
        rule.onNodeWithText("2021 • ⭐ 7.5 • 1h40").assertExists()
        // Favouriting here is what later limits the favourites folder to Perseguição.
        rule.onNodeWithText("Favoritar").performClick()
        rule.onNodeWithText("Assistir").performClick()
        assertEquals("http://h/movie/u/p/201.mkv", viewModel.uiState.value.playerState?.streamUrl)
        viewModel.closePlayer()
        // After opening the favourites folder and pressing Voltar, only the favourited movie may
        // be listed.
        rule.onNodeWithText("⭐ Favoritos").performClick()
        rule.onNodeWithText("Voltar").performClick()
        assertTrue(shown("Perseguição") && !shown("Férias"))
    }

    @Test
    fun openingASeriesLoadsItsSeasonsAndPlaysAnEpisode() {
        val server = Xtream.start()
        val series = Series("301", "Cidade", "Drama", "8.2", "2018", "Duas famílias.", emptyList())
        viewModel._uiState.update {
            // DNS and credentials are set so the episode URL is built from them:
            // base/series/u/pw/<episode id>.mp4.
            it.copy(seriesList = listOf(series), seriesCategories = viewModel.sortWithFavoritesFirst(listOf("Drama")), activeXtreamDns = server.base(), username = "u", password = "pw")
        }
        viewModel.navigateTo(Screen.SERIES)
        rule.onNodeWithText("Todos").performClick()
        rule.onNodeWithText("Cidade").performClick()
        // Seasons arrive from the server after the series opens, and waiting for the Temporada 2
        // tab avoids racing that request.
        rule.waitUntil(10_000) { shown("Temporada 2") }
        rule.onNodeWithText("E2 • Ponte").assertExists()
        rule.onNodeWithText("Temporada 2").performClick()
        rule.onNodeWithText("E1 • Volta").performClick()
        val player = viewModel.uiState.value.playerState!!
        assertEquals("${server.base()}/series/u/pw/3021.mp4", player.streamUrl)
        // The player carries the season of the tab the episode was picked from.
        assertEquals(2, player.seasonNumber)
        server.shutdown()
    }

    @Test
    fun settingsRegisterConnectsAUserAndRemoveEmptiesTheList() {
        val server = Xtream.start()
        rule.onNodeWithText("Configurações").performClick()
        rule.onNodeWithText("Usuários do MAC").performClick()
        rule.onNodeWithText("Nenhum usuário cadastrado neste MAC ainda").assertExists()
        // Finds an editable field whose label contains the given text, because the form has
        // several text fields.
        val field = { label: String -> rule.onNode(hasSetTextAction() and hasText(label, substring = true)) }
        field("Usuário / Login").performTextReplacement("u")
        rule.onNodeWithText("Cadastrar e Conectar Usuário no MAC").performScrollTo().performClick()
        // With only the user filled in, validation must stop the request and leave the account
        // list empty.
        assertTrue(shown("Usuário e senha são obrigatórios"))
        assertTrue(viewModel.uiState.value.registeredMacUsers.isEmpty())

        field("Senha").performTextReplacement("pw")
        field("Servidor / DNS").performTextReplacement(server.base())
        rule.onNodeWithText("Cadastrar e Conectar Usuário no MAC").performScrollTo().performClick()
        // Registering connects the account and loads its lists, and the three channels come from
        // the test server.
        rule.waitUntil(10_000) { viewModel.uiState.value.isListLoaded }
        rule.onNodeWithText("ATIVO").assertExists()
        assertEquals(3, viewModel.uiState.value.channelList.size)
        assertEquals(server.base(), viewModel.uiState.value.activeXtreamDns)

        // Removing the only account must bring back the empty message and clear it from storage,
        // as the fresh view model below shows.
        rule.onNodeWithContentDescription("Remover usuário").performScrollTo().performClick()
        rule.onNodeWithText("Nenhum usuário cadastrado neste MAC ainda").assertExists()
        assertTrue(MainViewModel(rule.activity.application).uiState.value.registeredMacUsers.isEmpty())
        server.shutdown()
    }

    @Test
    fun keepScreenOnSurvivesANewViewModel() {
        rule.onNodeWithText("Configurações").performClick()
        // onNode requires a single toggleable node, the keep-screen-on switch, and one click
        // turning it off means it starts on.
        rule.onNode(isToggleable()).performClick()
        assertFalse(viewModel.uiState.value.keepScreenOn)
        // A new view model on the same application must read the stored setting.
        assertFalse(MainViewModel(rule.activity.application).uiState.value.keepScreenOn)
    }
}
