package br.com.melvano.re4playmobile

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * Shows the remote background image behind a screen, darkened by a shade view. The image is kept
 * in the app's cache, so it shows at once on the next screen and when a later fetch fails.
 */
object CachedBackgroundUi {
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * A blank url hides both views. overlay is the shade's darkness in percent (0 to 90).
     */
    fun apply(activity: Activity, image: ImageView, shade: View, url: String, overlay: Int) {
        if (url.isBlank()) {
            image.visibility = View.GONE
            shade.visibility = View.GONE
            return
        }
        shade.alpha = overlay.coerceIn(0, 90) / 100f
        val cached = File(activity.cacheDir, "background_" + Integer.toHexString(url.hashCode()))
        if (cached.isFile) BitmapFactory.decodeFile(cached.path)?.let { show(image, shade, it) }
        executor.execute {
            val bytes = runCatching { URL(url).openStream().use { it.readBytes() } }.getOrNull() ?: return@execute
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@execute
            val part = File(cached.path + ".part")
            part.writeBytes(bytes)
            part.renameTo(cached)
            activity.runOnUiThread { if (!activity.isDestroyed) show(image, shade, bitmap) }
        }
    }

    private fun show(image: ImageView, shade: View, bitmap: Bitmap) {
        image.setImageBitmap(bitmap)
        image.visibility = View.VISIBLE
        shade.visibility = View.VISIBLE
    }
}
