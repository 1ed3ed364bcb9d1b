/*
 * Downloads the channel's logo as a preview image and reports the outcome through the caller's
 * download flag and success message.
 */
package com.example.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.model.Channel
import com.example.util.ImageDownloadHelper

suspend fun saveChannelPreviewToGallery(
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
        // The flag is cleared whatever the outcome, and only a success replaces the message, so a
        // failure keeps the old text.
        if (success) {
            downloadSuccessMessage.value = "✓ Imagem Salva na Galeria!"
        }
    }
}
