/*
 * Draws a folder chip's text as the folder name followed by its count, for example "News (5)".
 */
package com.example.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FolderChipLabel(
    folder: String,
    count: Int,
    isSelected: Boolean
) {
    // A selected chip gets white bold text, and an unselected one gets muted gray at medium
    // weight, so only the state changes the look.
    Text(
        text = "$folder ($count)",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = if (isSelected) Color.White else Color(0xFFCBD5E1),
        fontSize = 11.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
    )
}
