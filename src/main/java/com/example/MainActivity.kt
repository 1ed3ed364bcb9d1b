/*
 * Hosts the whole UI in one activity. It locks the screen to landscape and collects
 * MainViewModel's uiState. On each new state it shows one full-screen composable chosen by
 * currentScreen, draws the player over it when playerState is non-null, and adds the resume and
 * settings dialogs when their fields ask for them. Navigation happens only by the view model
 * changing uiState, and every screen shares the same view model instance and state snapshot. The
 * view model hears onAppFinalized only when the activity is really finishing.
 */
package com.example

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.ui.DashboardScreen
import com.example.ui.FullscreenPlayerScreen
import com.example.ui.LiveChannelsScreen
import com.example.ui.MacAuthScreen
import com.example.ui.SettingsDialog
import com.example.ui.MoviesScreen
import com.example.ui.SeriesScreen
import com.example.ui.ResumePromptDialog
import com.example.ui.theme.MyApplicationTheme
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.Screen

class MainActivity : ComponentActivity() {

    /**
     * viewModels() scopes the view model to this activity, so it survives recreation, and every
     * screen below receives this single instance.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sensor landscape allows either landscape rotation but never portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // The flag is set before any state arrives, so the screen stays on from launch; the effect
        // below then adds or clears it to match keepScreenOn.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Edge-to-edge lets content draw under the system bars; the Scaffold's innerPadding below
        // keeps the screens clear of them.
        enableEdgeToEdge()
        setContent {
            MyApplicationTheme {
                // collectAsState recomposes this content on every new uiState, and every branch
                // below reads from this one snapshot.
                val uiState by viewModel.uiState.collectAsState()

                // Keep screen on
                DisposableEffect(uiState.keepScreenOn) {
                    // The effect is keyed on keepScreenOn, so it reruns only when that value
                    // flips, and each run sets the window flag outright; that is why onDispose has
                    // nothing to undo.
                    if (uiState.keepScreenOn) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                    onDispose {}
                }

                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Switching screens
                        when (uiState.currentScreen) {
                            Screen.MAC_AUTH -> {
                                // Each screen gets the view model for its callbacks plus the
                                // current state, and moves to another screen only by asking the
                                // view model to change currentScreen.
                                MacAuthScreen(
                                    viewModel = viewModel,
                                    state = uiState,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                            Screen.LIVE_CHANNELS -> {
                                LiveChannelsScreen(
                                    viewModel = viewModel,
                                    state = uiState,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                            Screen.MOVIES -> {
                                MoviesScreen(
                                    viewModel = viewModel,
                                    state = uiState,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                            Screen.SERIES -> {
                                SeriesScreen(
                                    viewModel = viewModel,
                                    state = uiState,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                            else -> {
                                // Every Screen value other than the four listed above lands here,
                                // so a new enum entry shows the dashboard until it gets its own
                                // branch.
                                DashboardScreen(
                                    viewModel = viewModel,
                                    state = uiState,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        }

                        // Player overlay
                        uiState.playerState?.let { playerState ->
                            FullscreenPlayerScreen(
                                viewModel = viewModel,
                                playerState = playerState,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }

                    // Resume prompt popup
                    uiState.resumePromptContent?.let { content ->
                        ResumePromptDialog(
                            content = content,
                            onDismiss = { viewModel.closeResumePrompt() }
                        )
                    }

                    // Global settings popup
                    if (uiState.isSettingsOpen) {
                        // The settings dialog depends only on isSettingsOpen, so it can open over
                        // any screen, and also while playerState is non-null.
                        SettingsDialog(
                            viewModel = viewModel,
                            state = uiState
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the system destroys the activity only to recreate it, so
        // onAppFinalized runs only when the activity is leaving for good, such as after finish()
        // or back.
        if (isFinishing) {
            viewModel.onAppFinalized()
        }
    }
}
