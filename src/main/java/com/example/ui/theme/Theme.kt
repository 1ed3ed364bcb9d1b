/*
 * Gives the app a fixed dark Material 3 color scheme. MyApplicationTheme wraps its content in
 * MaterialTheme with OrbyDarkColors, so every component that reads MaterialTheme.colorScheme gets
 * these colors.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.util.VerdeMar
import com.example.util.VerdeMarEscuro

// Esquema escuro nas cores do projeto: ardósia, azul 0xFF38BDF8 e Verde Mar
private val OrbyDarkColors = darkColorScheme(
    primary = Color(0xFF38BDF8),
    onPrimary = Color(0xFF0F172A),
    secondary = VerdeMar,
    onSecondary = Color(0xFF0F172A),
    tertiary = VerdeMarEscuro,
    background = Color(0xFF0F172A),
    onBackground = Color(0xFFE2E8F0),
    surface = Color(0xFF1E293B),
    onSurface = Color(0xFFE2E8F0),
    surfaceVariant = Color(0xFF334155),
    onSurfaceVariant = Color(0xFF94A3B8),
    error = Color(0xFFEF4444)
)

/**
 * There is no light scheme and no check of the system setting, so the dark colors apply on every
 * device.
 */
@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = OrbyDarkColors, content = content)
}
