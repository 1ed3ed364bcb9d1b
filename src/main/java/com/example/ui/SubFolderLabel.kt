/*
 * Draws a sub-folder option's plain name, with smaller padding and a smaller font than the folder
 * chip.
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
fun SubFolderLabel(
    sub: String,
    isSelected: Boolean
) {
    // When selected the text is white and bold, and otherwise muted gray at normal weight, one
    // step lighter than the folder chip's medium weight.
    Text(
        text = sub,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = if (isSelected) Color.White else Color(0xFFCBD5E1),
        fontSize = 10.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    )
}
