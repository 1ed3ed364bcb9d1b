package com.example.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class SubFolderLabel(
    private val isSelected: Boolean,
    private val sub: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Selected labels are white and bold, others use the fixed ARGB color at normal weight;
        // size and padding never change.
        Text(
            text = sub,
            color = if (isSelected) Color.White else Color(0xFFCBD5E1),
            fontSize = 10.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        )
    }
}
