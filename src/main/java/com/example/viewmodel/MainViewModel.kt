/*
 * Holds the app's whole screen state in one immutable UiState inside a MutableStateFlow and
 * exposes it read-only. Every action replaces that state with an updated copy. On creation it
 * derives a MAC-style id from ANDROID_ID and loads the saved preferences, favorites, playback
 * progress and MAC users, then any offline account and lists. syncByMac feeds
 * handleMacAuthResponse, and both it and loginWithMacUser fetch content, write it into state and
 * cache it through LocalCacheHelper. Navigation keeps a stack of screens with their selected
 * category, and playback of movies and episodes passes through a resume prompt when saved progress
 * exists.
 */
package com.example.viewmodel

import android.app.Application
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CachedAccount
import com.example.data.LocalCacheHelper
import com.example.model.Channel
import com.example.model.Episode
import com.example.model.MacUserAccount
import com.example.model.Movie
import com.example.model.PlaybackProgress
import com.example.model.Series
import com.example.network.OrbyPanelClient
import com.example.network.PanelAuthResponse
import com.example.network.fetchM3uList
import com.example.network.fetchM3uWithTs
import com.example.network.fetchXtreamContent
import com.example.network.fetchXtreamLiveWithCategories
import com.example.network.ping
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Estado do aplicativo e todas as ações das telas. Tudo o que persiste passa pelo LocalCacheHelper.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * All writes use update, which applies the lambda to the latest value. That keeps concurrent
     * coroutines from overwriting each other's fields.
     */
    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // Posição da lista de canais ao vivo, guardada pelo LiveChannelsScrollSaver
    var liveChannelsScrollIndex = 0
    /**
     * These plain fields are not part of UiState, so changing them triggers no recomposition, and
     * they last only as long as this view model.
     */
    var liveChannelsScrollOffset = 0

    /**
     * getApplication is called on each access, so this adds no extra reference to hold.
     */
    private val appContext get() = getApplication<Application>()

    /**
     * The order matters. The MAC must be in state first, because loadMacUsers is keyed by it and
     * loadOfflineCache reads macAddress back from _uiState.
     */
    init {
        val mac = deviceMac()
        _uiState.update {
            it.copy(
                macAddress = mac,
                keepScreenOn = LocalCacheHelper.loadKeepScreenOn(appContext),
                favoriteChannelIds = LocalCacheHelper.loadFavoriteIds(appContext, "channels"),
                favoriteMovieIds = LocalCacheHelper.loadFavoriteIds(appContext, "movies"),
                favoriteSeriesIds = LocalCacheHelper.loadFavoriteIds(appContext, "series"),
                playbackProgressMap = LocalCacheHelper.loadAllPlaybackProgress(appContext),
                registeredMacUsers = LocalCacheHelper.loadMacUsers(appContext, mac)
            )
        }
        // The returned flag is ignored here. With no cached account, state keeps its defaults.
        loadOfflineCache()
    }

    /** ANDROID_ID do aparelho no formato de um MAC (seis pares hexadecimais). */
    private fun deviceMac(): String {
        // Letters and digits are kept and upper-cased, then the string is cut or left-padded with
        // zeros to 12. "1a2b3c4d5e6f7a8b" becomes "3C4D5E6F7A8B", which is joined as
        // "3C:4D:5E:6F:7A:8B".
        val id = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val hex = id.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT).padStart(12, '0').takeLast(12)
        return hex.chunked(2).joinToString(":")
    }

    /** Preenche a conta e as listas guardadas para este MAC; devolve se havia conta. */
    private fun loadOfflineCache(): Boolean {
        // Without a cached account for this MAC nothing changes, even if content lists are cached.
        val account = LocalCacheHelper.loadCachedAccount(appContext, _uiState.value.macAddress) ?: return false
        val channels = LocalCacheHelper.loadCachedChannels(appContext)
        val movies = LocalCacheHelper.loadCachedMovies(appContext)
        val series = LocalCacheHelper.loadCachedSeries(appContext)
        // The lists count as loaded when any of the three is non-empty. An account with no lists
        // still fills the account fields.
        val hasLists = channels.isNotEmpty() || movies.isNotEmpty() || series.isNotEmpty()
        _uiState.update {
            it.copy(
                clientName = account.clientName,
                accountExpiry = account.expiry,
                activeXtreamDns = account.dns,
                username = account.username,
                password = account.password,
                m3uUrl = account.m3uUrl.orEmpty(),
                whatsappUrl = account.whatsappUrl,
                wallpaperUrl = account.wallpaperUrl,
                channelList = channels,
                channelCategories = LocalCacheHelper.loadCachedChannelCategories(appContext),
                movieList = movies,
                movieCategories = LocalCacheHelper.loadCachedMovieCategories(appContext),
                seriesList = series,
                seriesCategories = LocalCacheHelper.loadCachedSeriesCategories(appContext),
                isOfflineCacheActive = hasLists,
                isListLoaded = hasLists
            )
        }
        // Returns true once an account exists, even when every list was empty.
        return true
    }

    // ─── Navegação ───────────────────────────────────────────

    /** Vai para uma tela; a atual e a categoria mostrada nela entram no histórico. */
    fun navigateTo(screen: Screen) {
        // Navigating to the current screen is a no-op, so no duplicate history entry is pushed.
        // Leaving MOVIES with category "Ação" for SERIES pushes (MOVIES, "Ação").
        _uiState.update {
            if (it.currentScreen == screen) it
            else it.copy(currentScreen = screen, navigationHistory = it.navigationHistory + NavSnapshot(it.currentScreen, categoryOf(it, it.currentScreen)))
        }
    }

    /**
     * Screens without a category list store "" in their snapshot.
     */
    private fun categoryOf(s: UiState, screen: Screen) = when (screen) {
        Screen.LIVE_CHANNELS -> s.selectedChannelCategory
        Screen.MOVIES -> s.selectedMovieCategory
        Screen.SERIES -> s.selectedSeriesCategory
        else -> ""
    }

    /** Voltar: fecha primeiro o player e os detalhes abertos, depois volta à tela anterior. */
    fun goBack() {
        // Back closes one layer at a time, in this priority: the player, then an open movie or
        // series detail on its own screen, then one history entry.
        val s = _uiState.value
        val previous = s.navigationHistory.lastOrNull()
        when {
            s.playerState != null -> closePlayer()
            s.currentScreen == Screen.MOVIES && s.movieDetailOpen -> closeMovieDetail()
            s.currentScreen == Screen.SERIES && s.seriesDetailOpen -> closeSeriesDetail()
            // With an empty history and nothing open, back does nothing.
            previous != null -> _uiState.update {
                // Pops the last entry and puts back the category that screen had when it was left.
                val restored = it.copy(currentScreen = previous.screen, navigationHistory = it.navigationHistory.dropLast(1))
                when (previous.screen) {
                    Screen.LIVE_CHANNELS -> restored.copy(selectedChannelCategory = previous.category)
                    Screen.MOVIES -> restored.copy(selectedMovieCategory = previous.category)
                    Screen.SERIES -> restored.copy(selectedSeriesCategory = previous.category)
                    else -> restored
                }
            }
        }
    }

    /**
     * Clearing the history means back on the dashboard afterwards does nothing.
     */
    fun goHome() = _uiState.update { it.copy(currentScreen = Screen.DASHBOARD, navigationHistory = emptyList()) }

    fun openSettings(tab: Int = 0) = _uiState.update { it.copy(isSettingsOpen = true, settingsTab = tab) }

    fun selectSettingsTab(tab: Int) = _uiState.update { it.copy(settingsTab = tab) }

    fun closeSettings() = _uiState.update { it.copy(isSettingsOpen = false) }

    /**
     * The value is saved before the state changes, so the setting survives even if the state is
     * dropped.
     */
    fun setKeepScreenOn(enabled: Boolean) {
        LocalCacheHelper.saveKeepScreenOn(appContext, enabled)
        _uiState.update { it.copy(keepScreenOn = enabled) }
    }

    /**
     * The dismiss time is recorded next to the hidden flag.
     */
    fun dismissExpiryNotice() = _uiState.update {
        it.copy(showExpiryNotice = false, lastExpiryDismissTimestamp = System.currentTimeMillis())
    }

    /**
     * Trims the input before storing it as the server address.
     */
    fun updateServerDns(dns: String) = _uiState.update { it.copy(serverDns = dns.trim()) }

    // ─── Sincronização por MAC ───────────────────────────────

    fun syncByMac() {
        // isConnecting is set synchronously before the coroutine starts, so a second call right
        // after returns here instead of starting a parallel sync.
        if (_uiState.value.isConnecting) return
        _uiState.update { it.copy(isConnecting = true, connectionStatus = "Sincronizando dispositivo com o painel...") }
        viewModelScope.launch {
            // The server and MAC are read once, and this snapshot is used for both the ping and
            // the authentication.
            val s = _uiState.value
            // The ping result is only stored in isPingOk. Authentication is tried either way.
            val pingOk = OrbyPanelClient.ping(s.serverDns)
            _uiState.update { it.copy(isPingOk = pingOk) }
            // An exception is handled the same way as a null response: both lead to the offline
            // branch.
            val auth = try {
                OrbyPanelClient.authenticateMac(s.serverDns, s.macAddress)
            } catch (e: Exception) {
                null
            }
            if (auth == null) {
                // Reloads the cached account and lists into state, and the status tells whether
                // that cache existed.
                val cached = loadOfflineCache()
                _uiState.update {
                    it.copy(connectionStatus = if (cached) "Sem conexão com o painel • usando cache offline" else "Sem conexão com o painel")
                }
            } else {
                handleMacAuthResponse(auth)
            }
            // This runs after handleMacAuthResponse has finished loading content, so the sync
            // button stays disabled for the whole load.
            _uiState.update { it.copy(isConnecting = false) }
        }
    }

    /** Aplica a resposta do painel: pendente, recusado ou conta liberada (carrega o conteúdo). */
    internal suspend fun handleMacAuthResponse(auth: PanelAuthResponse) {
        // A pending or refused MAC only updates the activation fields and status. The lists
        // already in state are left as they are.
        if (auth.isPendente || !auth.ok) {
            _uiState.update {
                it.copy(
                    isPendenteAtivacao = auth.isPendente,
                    linkAtivacao = auth.linkAtivacao,
                    isConnected = false,
                    connectionStatus = auth.erro ?: if (auth.isPendente) "Aguardando ativação do dispositivo" else "MAC não autorizado"
                )
            }
            return
        }
        val mac = _uiState.value.macAddress
        // A response without dns keeps the server the request went to.
        val dns = auth.dns ?: _uiState.value.serverDns
        val user = auth.username.orEmpty()
        val pass = auth.password.orEmpty()
        // Every user returned by the panel is stamped with this device's MAC before it is stored.
        val users = auth.parsedUsers.map { it.copy(mac = mac) }
        // An empty user list from the panel keeps the saved users, both on disk and in state.
        if (users.isNotEmpty()) LocalCacheHelper.saveMacUsers(appContext, mac, users)
        _uiState.update {
            it.copy(
                isPendenteAtivacao = false,
                linkAtivacao = null,
                isOfflineCacheActive = false,
                clientName = auth.nome ?: it.clientName,
                accountExpiry = auth.vencimento ?: it.accountExpiry,
                username = user,
                password = pass,
                activeXtreamDns = dns,
                m3uUrl = auth.m3uUrl.orEmpty(),
                whatsappUrl = auth.whatsappUrl,
                wallpaperUrl = auth.wallpaper ?: it.wallpaperUrl,
                remoteNotice = auth.remoteNotice,
                remoteUpdateUrl = auth.remoteUpdateUrl,
                remoteVersionName = auth.remoteVersionName,
                isUpdateMandatory = auth.isUpdateMandatory,
                updateNotes = auth.updateNotes,
                expiryNotice = auth.expiryNotice,
                showExpiryNotice = auth.expiryNotice?.shouldDisplay == true,
                registeredMacUsers = users.ifEmpty { it.registeredMacUsers },
                connectionStatus = "Carregando canais..."
            )
        }
        // Live channels are tried through the Xtream API first. When that yields none, the
        // channels parsed from the auth response are used.
        val live = OrbyPanelClient.fetchXtreamLiveWithCategories(dns, user, pass)
        var channels = live.channels.ifEmpty { auth.parsedChannels }
        var movies = auth.parsedMovies
        var series = auth.parsedSeries
        // Sem canais pela API Xtream: lista M3U da conta, depois o get.php (TS) do servidor
        if (channels.isEmpty() && !auth.m3uUrl.isNullOrBlank()) {
            // Next comes the account's M3U list. Movies and series from earlier steps are kept
            // when non-empty, and only empty ones take the M3U results.
            val m3u = withContext(Dispatchers.IO) { OrbyPanelClient.fetchM3uList(auth.m3uUrl) }
            channels = m3u.first; movies = movies.ifEmpty { m3u.second }; series = series.ifEmpty { m3u.third }
        }
        // The TS fallback needs a username, so it is skipped when the panel returned none.
        if (channels.isEmpty() && user.isNotEmpty()) {
            val ts = withContext(Dispatchers.IO) { fetchM3uWithTs(dns, user, pass) }
            channels = ts.first; movies = movies.ifEmpty { ts.second }; series = series.ifEmpty { ts.third }
        }
        // The API's category names and the names found on channels are combined before
        // sortWithFavoritesFirst orders them.
        val categories = sortWithFavoritesFirst(live.categories + channels.map { it.category })
        // isConnected is set even when every source gave no channels, in which case the status
        // reads "Dispositivo Ativo (0 canais)".
        _uiState.update {
            it.copy(
                channelList = channels,
                channelCategories = categories,
                isConnected = true,
                isListLoaded = true,
                connectionStatus = "Dispositivo Ativo (${channels.size} canais)"
            )
        }
        // The loaded movies, series, channels and categories are passed on together with this view
        // model.
        handleMacAuthVodLoad(appContext, dns, user, pass, movies, this, series, auth, channels, categories)
    }

    fun sortWithFavoritesFirst(categories: List<String>): List<String> = LocalCacheHelper.ensureFavoritesFirst(categories)

    /**
     * Blank categories are dropped, and distinct keeps each name at its first position in the
     * list.
     */
    fun extractMovieCategories(movies: List<Movie>): List<String> = movies.map { it.category }.filter { it.isNotBlank() }.distinct()

    fun extractSeriesCategories(series: List<Series>): List<String> = series.map { it.category }.filter { it.isNotBlank() }.distinct()

    // ─── Usuários do MAC ─────────────────────────────────────

    fun registerMacUser(username: String, password: String, lineName: String, server: String) {
        // isBlank also rejects input that is only whitespace.
        if (username.isBlank() || password.isBlank()) {
            _uiState.update { it.copy(connectionStatus = "Usuário e senha são obrigatórios") }
            return
        }
        val mac = _uiState.value.macAddress
        // The id joins the MAC and the trimmed username, so mac "3C:4D:5E:6F:7A:8B" and user "
        // user1 " give "3C:4D:5E:6F:7A:8B_user1".
        val user = MacUserAccount(
            id = "${mac}_${username.trim()}",
            mac = mac,
            username = username.trim(),
            password = password.trim(),
            clientName = lineName.trim().ifBlank { username.trim() },
            serverDns = server.trim().ifBlank { _uiState.value.serverDns }
        )
        // The user is saved before the login, so a failed login still leaves it in the list.
        LocalCacheHelper.addOrUpdateMacUser(appContext, user)
        loginWithMacUser(user)
    }

    fun loginWithMacUser(user: MacUserAccount) {
        val mac = _uiState.value.macAddress
        // The user is marked active and the list reloaded before the fetch, so the ATIVO badge
        // moves at once.
        LocalCacheHelper.setActiveMacUser(appContext, mac, user.username)
        _uiState.update {
            it.copy(
                registeredMacUsers = LocalCacheHelper.loadMacUsers(appContext, mac),
                isConnecting = true,
                connectionStatus = "Conectando como ${user.username}..."
            )
        }
        viewModelScope.launch {
            val (channels, movies, series) = fetchXtreamContent(user.serverDns, user.username, user.password)
            val channelCats = sortWithFavoritesFirst(channels.map { it.category })
            val movieCats = sortWithFavoritesFirst(extractMovieCategories(movies))
            val seriesCats = sortWithFavoritesFirst(extractSeriesCategories(series))
            // Any non-empty list counts as a successful load.
            val loaded = channels.isNotEmpty() || movies.isNotEmpty() || series.isNotEmpty()
            // The account fields switch to this user even when nothing loaded. Only isConnected,
            // isListLoaded and the status show the failure.
            _uiState.update {
                it.copy(
                    isConnecting = false,
                    isConnected = loaded,
                    isListLoaded = loaded,
                    isOfflineCacheActive = false,
                    clientName = user.clientName,
                    accountExpiry = user.expiry,
                    username = user.username,
                    password = user.password,
                    activeXtreamDns = user.serverDns,
                    channelList = channels,
                    channelCategories = channelCats,
                    movieList = movies,
                    movieCategories = movieCats,
                    seriesList = series,
                    seriesCategories = seriesCats,
                    connectionStatus = if (loaded) "Conectado como ${user.username} (${channels.size} canais • ${movies.size} filmes • ${series.size} séries)"
                        else "Nenhum conteúdo recebido de ${user.serverDns} para ${user.username}"
                )
            }
            // Only a successful load replaces the offline cache. The cached account gets no M3U
            // URL and takes the support and wallpaper links from current state.
            if (loaded) {
                val s = _uiState.value
                LocalCacheHelper.saveFullCache(
                    appContext,
                    CachedAccount(mac, user.clientName, user.expiry, user.serverDns, user.username, user.password, null, s.whatsappUrl, s.wallpaperUrl),
                    channels, movies, series, channelCats, movieCats, seriesCats
                )
            }
        }
    }

    fun removeMacUser(username: String) {
        val mac = _uiState.value.macAddress
        // Removes the user on disk, then reloads the list from disk so state matches what was
        // stored.
        LocalCacheHelper.removeMacUser(appContext, mac, username)
        _uiState.update { it.copy(registeredMacUsers = LocalCacheHelper.loadMacUsers(appContext, mac)) }
    }

    /**
     * Refreshes only the MAC's user list from the panel. It does not set isConnecting and does not
     * load content.
     */
    fun syncMacUsers() {
        viewModelScope.launch {
            val s = _uiState.value
            val auth = try {
                OrbyPanelClient.authenticateMac(s.serverDns, s.macAddress)
            } catch (e: Exception) {
                // On a network failure only the status changes, and the stored users stay.
                _uiState.update { it.copy(connectionStatus = "Sem conexão com o painel") }
                return@launch
            }
            // Only the ok flag is checked here. There is no pending-activation handling as in
            // handleMacAuthResponse.
            if (!auth.ok) {
                _uiState.update { it.copy(connectionStatus = auth.erro ?: "MAC não autorizado") }
                return@launch
            }
            // Unlike handleMacAuthResponse, this saves even an empty list, which replaces the
            // stored users.
            LocalCacheHelper.saveMacUsers(appContext, s.macAddress, auth.parsedUsers.map { it.copy(mac = s.macAddress) })
            _uiState.update {
                it.copy(
                    registeredMacUsers = LocalCacheHelper.loadMacUsers(appContext, s.macAddress),
                    connectionStatus = "${auth.parsedUsers.size} usuário(s) sincronizado(s) com o painel"
                )
            }
        }
    }

    // ─── Canais ao vivo ──────────────────────────────────────

    fun selectChannelCategory(name: String) = _uiState.update { it.copy(selectedChannelCategory = name) }

    /**
     * Opens the channel's detail without starting playback.
     */
    fun selectChannel(channel: Channel) = _uiState.update { it.copy(selectedChannel = channel, channelDetailOpen = true) }

    /**
     * Live channels skip startPlayback, so they never show a resume prompt and always start at the
     * live point.
     */
    fun playChannel(channel: Channel) = _uiState.update {
        it.copy(
            selectedChannel = channel,
            isChannelPlayingFullScreen = true,
            playerState = PlayerState(
                title = channel.name,
                subtitle = channel.category,
                streamUrl = channel.streamUrl,
                isLive = true,
                previousScreen = it.currentScreen,
                contentId = channel.id
            )
        )
    }

    /** Liga ou desliga o favorito e salva o conjunto daquele tipo. */
    private fun toggled(ids: Set<String>, id: String, type: String): Set<String> =
        (if (id in ids) ids - id else ids + id).also { LocalCacheHelper.saveFavoriteIds(appContext, type, it) }

    fun toggleFavoriteChannel(id: String) {
        // toggled saves the new set to disk before state is updated.
        val ids = toggled(_uiState.value.favoriteChannelIds, id, "channels")
        _uiState.update { it.copy(favoriteChannelIds = ids) }
    }

    // ─── Filmes ──────────────────────────────────────────────

    fun selectMovieCategory(name: String) = _uiState.update { it.copy(selectedMovieCategory = name) }

    fun selectMovie(movie: Movie) = _uiState.update { it.copy(selectedMovie = movie, movieDetailOpen = true) }

    /**
     * Only the detail flag is cleared. selectedMovie keeps its last value.
     */
    fun closeMovieDetail() = _uiState.update { it.copy(movieDetailOpen = false) }

    fun toggleFavoriteMovie(id: String) {
        val ids = toggled(_uiState.value.favoriteMovieIds, id, "movies")
        _uiState.update { it.copy(favoriteMovieIds = ids) }
    }

    /**
     * Goes through startPlayback, so saved progress for movie.id brings up the resume prompt.
     */
    fun playMovie(movie: Movie) = startPlayback(
        PlayerState(title = movie.title, subtitle = movie.category, streamUrl = movie.streamUrl, contentId = movie.id)
    )

    // ─── Séries ──────────────────────────────────────────────

    fun selectSeriesCategory(name: String) = _uiState.update { it.copy(selectedSeriesCategory = name) }

    /** Abre a série e busca as temporadas na conta ativa. */
    fun selectSeries(series: Series) {
        // The detail opens first. State is read after that update, so the episode fetch uses the
        // credentials of the active account.
        _uiState.update { it.copy(selectedSeries = series, seriesDetailOpen = true) }
        val s = _uiState.value
        // The episode load runs on the IO dispatcher, apart from the UI.
        viewModelScope.launch(Dispatchers.IO) {
            selectSeriesEpisodes(s.activeXtreamDns, s.username, s.password, series)
        }
    }

    fun selectSeriesSeason(seasonNumber: Int) = _uiState.update { it.copy(selectedSeriesSeasonNumber = seasonNumber) }

    fun closeSeriesDetail() = _uiState.update { it.copy(seriesDetailOpen = false) }

    fun toggleFavoriteSeries(id: String) {
        val ids = toggled(_uiState.value.favoriteSeriesIds, id, "series")
        _uiState.update { it.copy(favoriteSeriesIds = ids) }
    }

    /**
     * lastPlayedEpisodeId is set before startPlayback, even when a resume prompt comes up instead
     * of the player.
     */
    fun playEpisode(series: Series, seasonNumber: Int, episode: Episode) {
        _uiState.update { it.copy(lastPlayedEpisodeId = episode.id) }
        startPlayback(
            PlayerState(
                title = series.title,
                subtitle = "T$seasonNumber • E${episode.episodeNumber} • ${episode.title}",
                streamUrl = episode.streamUrl,
                contentId = episode.id,
                seriesId = series.id,
                seasonNumber = seasonNumber,
                episodeId = episode.id
            )
        )
    }

    /** O episódio seguinte ao que toca: o próximo da temporada, ou o primeiro da seguinte. */
    fun getNextEpisode(): Pair<Int, Episode>? {
        // Works only while an episode plays: a null playerState or an unknown seriesId returns
        // null.
        val player = _uiState.value.playerState ?: return null
        val series = _uiState.value.seriesList.find { it.id == player.seriesId } ?: return null
        // Seasons are ordered by SeasonNumberComparator before the search, so "next season"
        // follows that order, not the stored order.
        val seasons = series.seasons.sortedWith(SeasonNumberComparator())
        val seasonIndex = seasons.indexOfFirst { it.seasonNumber == player.seasonNumber }
        // A season missing from the series after the list changed gives no next episode.
        if (seasonIndex < 0) return null
        val episodes = seasons[seasonIndex].episodes
        val episodeIndex = episodes.indexOfFirst { it.id == player.episodeId }
        // The range stops before lastIndex, so only an episode that has a successor in its season
        // matches. Playing e2 of [e1, e2, e3] returns e3.
        if (episodeIndex in 0 until episodes.lastIndex) return seasons[seasonIndex].seasonNumber to episodes[episodeIndex + 1]
        // From the last episode, or from an episode not found in its season, this jumps to the
        // first season after it that has episodes. Season 1 ending with season 2 empty and season
        // 3 filled gives season 3, episode 1, and no later season gives null.
        val nextSeason = seasons.drop(seasonIndex + 1).firstOrNull { it.episodes.isNotEmpty() } ?: return null
        return nextSeason.seasonNumber to nextSeason.episodes.first()
    }

    fun playNextEpisode() {
        // The series has to be looked up before playerState is cleared, because the lookup uses
        // its seriesId.
        val (seasonNumber, episode) = getNextEpisode() ?: return
        val series = _uiState.value.seriesList.find { it.id == _uiState.value.playerState?.seriesId } ?: return
        // With saved progress on the next episode, playEpisode shows the resume prompt and the
        // player stays closed until the user picks.
        _uiState.update { it.copy(playerState = null) }
        playEpisode(series, seasonNumber, episode)
    }

    // ─── Reprodução e retomada ───────────────────────────────

    /** Com progresso salvo e não assistido, pergunta se retoma ou recomeça. */
    private fun startPlayback(target: PlayerState) {
        // The callback clears the prompt and takes previousScreen from the screen current at that
        // moment, so a choice made later still returns to the right place.
        val open = { position: Long ->
            _uiState.update {
                it.copy(resumePromptContent = null, playerState = target.copy(previousScreen = it.currentScreen, startPositionMs = position))
            }
        }
        val progress = _uiState.value.playbackProgressMap[target.contentId]
        // Missing, finished or zero-position progress starts from 0 without asking.
        if (progress == null || progress.isWatched || progress.positionMs <= 0L) {
            open(0L)
            return
        }
        // The prompt keeps both choices as closures over target and the saved position, so the UI
        // only has to call them.
        _uiState.update {
            it.copy(
                resumePromptContent = ResumePromptContent(
                    title = target.title,
                    subtitle = target.subtitle,
                    contentId = target.contentId,
                    savedPositionMs = progress.positionMs,
                    durationMs = progress.durationMs,
                    onResume = { open(progress.positionMs) },
                    onRestart = { open(0L) }
                )
            )
        }
    }

    /**
     * Closing the prompt starts nothing, and playerState stays as it was.
     */
    fun closeResumePrompt() = _uiState.update { it.copy(resumePromptContent = null) }

    fun closePlayer() = _uiState.update {
        // Returns to the screen playback started from, or stays put when the player had no
        // previousScreen.
        it.copy(playerState = null, isChannelPlayingFullScreen = false, currentScreen = it.playerState?.previousScreen ?: it.currentScreen)
    }

    /**
     * Each call saves to disk and replaces any earlier entry for the same contentId, both on disk
     * and in the map.
     */
    fun updatePlaybackProgress(contentId: String, title: String, positionMs: Long, durationMs: Long, isFinished: Boolean) {
        val progress = PlaybackProgress(contentId, title, positionMs, durationMs, isFinished)
        LocalCacheHelper.savePlaybackProgress(appContext, progress)
        _uiState.update { it.copy(playbackProgressMap = it.playbackProgressMap + (contentId to progress)) }
    }

    /** Finalização real do app: apaga as listas de conteúdo guardadas. */
    fun onAppFinalized() {
        // Only the three content lists are cleared. Categories, account fields, favorites and
        // progress remain in state.
        LocalCacheHelper.clearContentListsCache(appContext)
        _uiState.update { it.copy(channelList = emptyList(), movieList = emptyList(), seriesList = emptyList()) }
    }
}
