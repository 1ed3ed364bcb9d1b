/*
 * Shows a modal dialog that offers to resume playback from a saved position or to restart it;
 * formatTime turns millisecond values into clock text for the message.
 */
package com.example.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.viewmodel.ResumePromptContent

/** Pergunta se a reprodução continua da posição salva ou recomeça do início. */
@Composable
fun ResumePromptDialog(content: ResumePromptContent, onDismiss: () -> Unit) {
    // onDismiss runs only for a back press or an outside tap; the buttons call the content
    // callbacks, so whether the dialog closes after a choice depends on those callbacks.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = SlatePanel,
        title = { Text(content.title, color = Color.White) },
        text = {
            Column {
                Text(content.subtitle, color = Color(0xFF94A3B8))
                // A zero or negative duration drops the total from the message.
                val total = if (content.durationMs > 0L) " de ${formatTime(content.durationMs)}" else ""
                Text("Você parou em ${formatTime(content.savedPositionMs)}$total", color = Color(0xFFE2E8F0))
            }
        },
        confirmButton = { Button(onClick = content.onResume) { Text("Continuar") } },
        dismissButton = { OutlinedButton(onClick = content.onRestart) { Text("Recomeçar") } }
    )
}

/** 65000 ms -> "1:05"; 3725000 ms -> "1:02:05". */
internal fun formatTime(ms: Long): String {
    // Integer division drops leftover milliseconds, so 59999 ms shows as '0:59'.
    val total = ms / 1000
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    // Minutes are not zero-padded when there are no hours, so 600000 ms gives '10:00'.
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
