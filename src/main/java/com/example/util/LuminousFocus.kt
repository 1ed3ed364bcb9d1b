/*
 * Draws a sea-green focus highlight for Compose elements. luminousFocusRing animates a scale and,
 * only while focused, adds a tinted shadow and a gradient border in a given shape.
 * luminousCircleFocus calls it with CircleShape and larger defaults. LuminousCircleButton reads
 * focus from a remembered interaction source that its clickable reports into. It uses that one
 * flag to drive the ring, background, inner border and icon tint, so all four change in the same
 * recomposition.
 */
package com.example.util

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Cores do projeto
val VerdeMar = Color(0xFF2DD4BF)
/**
 * Used as the first and last gradient stop, so the border's colour starts and ends on the same
 * stop; also the shadow spot colour and the focused icon tint.
 */
val VerdeMarClaro = Color(0xFF5EEAD4)
/**
 * Only used as the third border gradient stop.
 */
val VerdeMarGlow = Color(0xFF14B8A6)
val VerdeMarEscuro = Color(0xFF0F766E)

/**
 * Borda luminosa Verde Mar para estados de foco (Focused).
 */
@Composable
fun Modifier.luminousFocusRing(
    isFocused: Boolean,
    shape: Shape = RoundedCornerShape(12.dp),
    borderWidth: Dp = 2.5.dp,
    glowRadius: Dp = 12.dp,
    scaleWhenFocused: Float = 1.05f,
): Modifier {
    // Each change of isFocused retargets the animation from its current value, so a quick focus
    // loss reverses smoothly; with defaults the scale runs from 1.0 to 1.05 over 150 ms.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) scaleWhenFocused else 1f,
        animationSpec = tween(150),
        label = "luminousScale"
    )

    // Scale is applied before the shadow and border, so the glow and border grow with the element;
    // scaling is a drawing transform and does not change the laid-out size, so neighbours do not
    // move.
    return this
        .scale(scale)
        .then(
            if (isFocused) {
                // The shadow is listed before the border, so the border is drawn over the glow.
                Modifier
                    // Brilho difuso verde mar
                    .shadow(
                        elevation = glowRadius,
                        shape = shape,
                        ambientColor = VerdeMar,
                        spotColor = VerdeMarClaro,
                    )
                    // Borda acesa
                    .border(
                        width = borderWidth,
                        brush = Brush.linearGradient(
                            colors = listOf(
                                VerdeMarClaro,
                                VerdeMar,
                                VerdeMarGlow,
                                VerdeMarClaro,
                            ),
                        ),
                        shape = shape,
                    )
            } else {
                // When unfocused, only the scale remains, animating back to 1f; the shadow and
                // gradient border disappear at once rather than fading.
                Modifier
            }
        )
}

/**
 * Anel de foco luminoso circular.
 */
@Composable
fun Modifier.luminousCircleFocus(
    isFocused: Boolean,
    borderWidth: Dp = 3.dp,
    glowRadius: Dp = 14.dp,
    scaleWhenFocused: Float = 1.08f,
): Modifier = luminousFocusRing(
    isFocused = isFocused,
    shape = CircleShape,
    borderWidth = borderWidth,
    glowRadius = glowRadius,
    scaleWhenFocused = scaleWhenFocused,
)

/**
 * Botão circular com transições de foco.
 */
@Composable
fun LuminousCircleButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    iconSize: Dp = 24.dp,
    normalBgColor: Color = Color(0xFF1E293B),
    focusedBgColor: Color = Color(0xFF0F2E2B),
    iconTint: Color = Color.White,
) {
    // clickable is focusable itself and reports its focus events to this source.
    val interactionSource = remember { MutableInteractionSource() }
    // Reading this state here recomposes the button whenever clickable gains or loses focus.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // The focus ring sits before clip(CircleShape), so its glow is not cut off by the clip. When
    // focused, the gradient ring and the inner 2.5 dp VerdeMar border are both drawn. With the
    // defaults, a 44 dp button draws at about 47.5 dp (44 × 1.08).
    Box(
        modifier = modifier
            .size(size)
            .luminousCircleFocus(isFocused)
            .clip(CircleShape)
            .background(if (isFocused) focusedBgColor else normalBgColor)
            .border(
                width = if (isFocused) 2.5.dp else 1.dp,
                color = if (isFocused) VerdeMar else Color(0xFF334155),
                shape = CircleShape
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Default 24 dp is under 44 × 0.7 = 30.8 dp, so it is kept; a 32 dp button asking for 24
        // dp exceeds 22.4 dp and gets 32 × 0.55 = 17.6 dp.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconInnerSize(size, iconSize)),
            tint = if (isFocused) VerdeMarClaro else iconTint
        )
    }
}

// Reduz o ícone para 55% do contêiner quando o pedido passa de 70% dele
private fun iconInnerSize(containerSize: Dp, requested: Dp): Dp =
    if (requested > containerSize * 0.7f) containerSize * 0.55f else requested
