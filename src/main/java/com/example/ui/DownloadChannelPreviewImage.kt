/*
 * Starts the preview-image download for the channel's logo URL, named after the channel, and
 * reports the result through two states the caller owns.
 */
package com.example.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.model.Channel
import com.example.util.ImageDownloadHelper

suspend fun downloadChannelPreviewImage(
    context: Context,
    channel: Channel,
    isDownloadingImage: MutableState<Boolean>,
    downloadSuccessMessage: MutableState<String?>
) {
    ImageDownloadHelper.downloadAndSavePreviewImage(
        context,
        channel.logoUrl,
        channel.name
    ) { success, _ ->
        isDownloadingImage.value = false
        // Both outcomes clear the flag, but a failure leaves the success message as it was.
        if (success) {
            downloadSuccessMessage.value = "✓ Imagem Baixada!"
        }
    }
}
