/*
 * Holds, in one immutable value, everything the app's screens read: the current screen and its
 * navigation records, the device's MAC credentials and connection flags, the channel, movie and
 * series lists with their categories, selections and favourites, playback progress, settings,
 * remote update data and expiry notice data. Every field has a default, so `UiState()` alone gives
 * a complete starting state before any sync. Being a data class, it gets generated `copy`,
 * structural equality and component functions, so a change to one field is made by building a new
 * instance with the other fields carried over.
 */
package com.example.viewmodel

import com.example.model.Channel
import com.example.model.ExpiryNotice
import com.example.model.MacUserAccount
import com.example.model.Movie
import com.example.model.PlaybackProgress
import com.example.model.Series

/**
 * Each of the three content sections starts on the same favourites category label, and a series'
 * season selection starts at 1. Both server fields start from the same default host until
 * something assigns `activeXtreamDns`. Favourite ids are kept in sets, so adding an id twice still
 * stores it once. `playbackProgressMap` is keyed by a string id. `lastExpiryDismissTimestamp`
 * starts at 0 to mean no dismissal has been recorded. `navigationHistory` and `screenBackStack`
 * are separate fields that hold different element types.
 */
data class UiState(
    val currentScreen: Screen = Screen.DASHBOARD,
    val navigationHistory: List<NavSnapshot> = emptyList(),

    // Credentials
    val macAddress: String = "",
    val serverDns: String = "https://panel.streamapp.example",
    
    // Connection state
    val isConnecting: Boolean = false,
    val isPingOk: Boolean = false,
    val connectionStatus: String = "Pronto • Aguardando sincronização por MAC",
    val isConnected: Boolean = false,
    val isListLoaded: Boolean = false,
    val isPendenteAtivacao: Boolean = false,
    val isOfflineCacheActive: Boolean = false,
    val linkAtivacao: String? = null,
    val accountExpiry: String = "Dispositivo Ativo",
    val clientName: String = "Cliente StreamApp",
    val loadProgressText: String = "Pronto para receber novos conteúdos",
    val whatsappUrl: String? = null,

    // Obtained username/password
    val username: String = "",
    val password: String = "",
    val m3uUrl: String = "",
    val activeXtreamDns: String = "https://panel.streamapp.example",

    // Content lists
    val channelList: List<Channel> = emptyList(),
    val channelCategories: List<String> = emptyList(),
    val selectedChannelCategory: String = "⭐ Favoritos",
    val selectedChannel: Channel? = null,
    val channelDetailOpen: Boolean = false,
    val isChannelPlayingFullScreen: Boolean = false,

    val movieList: List<Movie> = emptyList(),
    val movieCategories: List<String> = emptyList(),
    val selectedMovieCategory: String = "⭐ Favoritos",
    val selectedMovie: Movie? = null,
    val movieDetailOpen: Boolean = false,

    val seriesList: List<Series> = emptyList(),
    val seriesCategories: List<String> = emptyList(),
    val selectedSeriesCategory: String = "⭐ Favoritos",
    val selectedSeries: Series? = null,
    val seriesDetailOpen: Boolean = false,
    val selectedSeriesSeasonNumber: Int = 1,

    // Resumption/Progress support
    val lastPlayedEpisodeId: String? = null,
    val playbackProgressMap: Map<String, PlaybackProgress> = emptyMap(),

    // Favorites tracking
    val favoriteChannelIds: Set<String> = emptySet(),
    val favoriteMovieIds: Set<String> = emptySet(),
    val favoriteSeriesIds: Set<String> = emptySet(),

    val resumePromptContent: ResumePromptContent? = null,

    // Video Playback control
    val playerState: PlayerState? = null,

    // Settings modal tab control
    val isSettingsOpen: Boolean = false,
    val settingsTab: Int = 0,
    val registeredMacUsers: List<MacUserAccount> = emptyList(),

    // Ordered stack of screens for back navigation
    val screenBackStack: List<Screen> = emptyList(),

    val keepScreenOn: Boolean = true,

    val wallpaperUrl: String? = null,
    val remoteNotice: String? = null,

    // Estados de Atualização Remota
    val remoteUpdateUrl: String? = null,
    val remoteVersionName: String? = null,
    val isUpdateMandatory: Boolean = false,
    val updateNotes: String? = null,
    val showUpdateDialog: Boolean = false,

    // Estados de Aviso de Vencimento
    val expiryNotice: ExpiryNotice? = null,
    val showExpiryNotice: Boolean = false,
    val lastExpiryDismissTimestamp: Long = 0,

    val deviceToken: String? = null
)
