/*
 * Downloads an image over HTTP with the shared panel client and writes it as a new entry in the
 * device's shared images collection through MediaStore. The download, the MIME detection and the
 * write all run on the IO dispatcher inside one try block, which turns every outcome into a
 * success flag and a message. That pair then goes to the callback on the main dispatcher. On
 * success the message is the new content URI, and on failure it is a short reason, the HTTP code
 * or the exception message.
 */
package com.example.util

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.example.network.OrbyPanelClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Baixa uma imagem e a grava em Imagens (MediaStore), onde a galeria a mostra.
 */
object ImageDownloadHelper {
    /**
     * onResult(sucesso, mensagem) é chamado na thread principal.
     */
    suspend fun downloadAndSavePreviewImage(
        context: Context,
        url: String,
        name: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        val result = withContext(Dispatchers.IO) {
            try {
                // A blank URL fails at once, without a request.
                if (url.isBlank()) return@withContext Pair(false, "Canal sem imagem")
                val req = Request.Builder().url(url).build()
                // execute() blocks, which is why this runs on the IO dispatcher. use closes the
                // response once the body has been read.
                OrbyPanelClient.client.newCall(req).execute().use { res ->
                    val bytes = res.body?.bytes()
                    // The body is read before the status check. An empty body counts as a failure
                    // even when the status is 200, and it reports as "HTTP 200".
                    if (!res.isSuccessful || bytes == null || bytes.isEmpty()) return@withContext Pair(false, "HTTP ${res.code}")
                    // "image/jpeg; charset=binary" becomes "image/jpeg". A missing header or a
                    // non-image type falls back to "image/png".
                    val mime = res.header("Content-Type")?.substringBefore(';')?.takeIf { it.startsWith("image/") } ?: "image/png"
                    // Each run of other characters becomes one underscore, and the subtype becomes
                    // the extension. "Canal 1 HD" with image/jpeg gives
                    // "Canal_1_HD_<millis>.jpeg", and the timestamp keeps repeated saves from
                    // sharing a name.
                    val fileName = name.replace(Regex("[^A-Za-z0-9_-]+"), "_") + "_" + System.currentTimeMillis() + "." + mime.substringAfter('/')
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                        put(MediaStore.Images.Media.MIME_TYPE, mime)
                        // RELATIVE_PATH exists only from Android 10 (API 29). Older versions get
                        // MediaStore's default location for images.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/OrbyPlay")
                        }
                    }
                    val resolver = context.contentResolver
                    // insert returns null when the provider refuses the row, and that case is
                    // reported as the gallery being unavailable.
                    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: return@withContext Pair(false, "Galeria indisponível")
                    resolver.openOutputStream(uri)?.use { it.write(bytes) }
                        ?: return@withContext Pair(false, "Galeria indisponível")
                    Pair(true, uri.toString())
                }
            } catch (e: Exception) {
                Log.e("ImageDownloadHelper", "Erro ao salvar imagem", e)
                // e.message can be null, in which case the callback gets false with no message.
                Pair(false, e.message)
            }
        }
        // The callback always runs on the main dispatcher, on failure as well as success, so it
        // can touch UI directly.
        withContext(Dispatchers.Main) { onResult(result.first, result.second) }
    }
}
