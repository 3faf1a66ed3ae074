/*
 * Writes a bitmap as a PNG into the shared Pictures/RE4PLAY/Screenshots collection on a new
 * background thread and reports the outcome through the callback. The callback runs on that worker
 * thread, not the main thread. The entry is inserted as pending, filled, then published. The
 * bitmap is recycled on both success and failure, so the caller must not use it after handing it
 * over.
 */
package br.com.melvano.re4playmobile

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object ScreenShotCapture {
    fun saveBitmap(context: Context, bitmap: Bitmap, callback: (Boolean, String) -> Unit) {
        Thread {
            var uri: Uri? = null
            try {
                // The name has one-second resolution, so two saves in the same second get the same
                // display name.
                val stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "RE4PLAY_PRINT_$stamp.png")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    // RELATIVE_PATH and IS_PENDING are MediaStore columns that exist only from
                    // Android 10 on.
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/RE4PLAY/Screenshots")
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IllegalStateException("Não foi possível criar o arquivo do print")
                context.contentResolver.openOutputStream(uri, "w")!!.use { output ->
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                        throw IllegalStateException("Falha ao salvar PNG")
                    }
                }
                // The bitmap is recycled once compression is done, before publishing, so its
                // memory is released even if the update below throws.
                bitmap.recycle()
                // Publish the image once it has been fully written
                ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }
                    .also { context.contentResolver.update(uri, it, null, null) }
                callback(true, "📸 Print salvo em Imagens/RE4PLAY/Screenshots")
            } catch (error: Exception) {
                // runCatching keeps a failing recycle from skipping the cleanup and the failure
                // callback.
                runCatching { bitmap.recycle() }
                // Removes the pending entry, so a failed print leaves no hidden empty image behind.
                uri?.let { runCatching { context.contentResolver.delete(it, null, null) } }
                callback(false, "Falha no print: ${error.message ?: "erro"}")
            }
        }.start()
    }
}
