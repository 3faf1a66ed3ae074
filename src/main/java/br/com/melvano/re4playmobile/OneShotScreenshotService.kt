/*
 * Runs as a foreground media-projection service that turns one consent result into one screenshot.
 * onStartCommand shows the notice and rebuilds the MediaProjection from the intent extras, then
 * either fails at once or calls capture. capture mirrors the screen into an ImageReader on a
 * worker thread; the first image is cropped to a Bitmap and handed to ScreenShotCapture. Both the
 * failure and the save result end in finishWith, which on the main thread shows a toast, releases
 * the display, reader, projection and worker, and stops the service.
 */
package br.com.melvano.re4playmobile

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.IntentCompat

/**
 * Takes one screenshot with the consent that ScreenshotRequestActivity hands over, saves it
 * through ScreenShotCapture, tells the user the result and stops.
 */
class OneShotScreenshotService : Service() {
    /**
     * Toasts, release and stopping run on the main thread, while frames and projection callbacks
     * arrive on the worker thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * These four fields are set by capture and cleared by release, which can run several times
     * (from the projection's onStop, finishWith and onDestroy). Each field is nulled, so a second
     * call finds nothing to release.
     */
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    private var reader: ImageReader? = null
    private var worker: HandlerThread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notice is shown before the projection is requested, so it is up on the failure path
        // as well.
        startForegroundNotice()
        val data = intent?.let { IntentCompat.getParcelableExtra(it, "projection_data", Intent::class.java) }
        val resultCode = intent?.getIntExtra("result_code", Activity.RESULT_CANCELED) ?: Activity.RESULT_CANCELED
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // A missing extra, a wrong action or a getMediaProjection call that throws all give null
        // here.
        val granted = if (intent?.action == ACTION && data != null) {
            runCatching { manager.getMediaProjection(resultCode, data) }.getOrNull()
        } else null
        if (granted == null) {
            finishWith("Falha no print: captura de tela não autorizada")
        } else {
            capture(granted)
        }
        // If the process is killed, the service is not restarted, since a fresh start would carry
        // no consent.
        return START_NOT_STICKY
    }

    private fun startForegroundNotice() {
        val channel = NotificationChannel(CHANNEL_ID, "Print de tela", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_re4play)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Capturando a tela…")
            .build()
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
    }

    /**
     * Mirrors the screen into an ImageReader of the screen's size and saves the first frame.
     */
    private fun capture(granted: MediaProjection) {
        projection = granted
        val metrics = resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val thread = HandlerThread("re4play-screenshot").apply { start() }
        worker = thread
        val handler = Handler(thread.looper)
        // A callback must be registered before the virtual display is created.
        granted.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                // Release is posted to the main thread, so it runs on the same thread as the
                // release in finishWith.
                mainHandler.post { release() }
            }
        }, handler)
        // Two buffers let acquireLatestImage skip an older frame; only the first image acquired is
        // used.
        val imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        reader = imageReader
        imageReader.setOnImageAvailableListener({ source ->
            val image = runCatching { source.acquireLatestImage() }.getOrNull() ?: return@setOnImageAvailableListener
            // The listener is removed at once so later frames don't produce a second screenshot.
            source.setOnImageAvailableListener(null, null)
            val bitmap = try {
                toBitmap(image, width, height)
            } finally {
                image.close()
            }
            // finishWith is called whatever the save reports, so the toast shows either the
            // success or the failure message.
            ScreenShotCapture.saveBitmap(this, bitmap) { _, message -> finishWith(message) }
        }, handler)
        display = granted.createVirtualDisplay(
            "re4play-screenshot", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.surface, null, handler
        )
    }

    /**
     * Rows of the frame may be padded past the screen's width: the padding is cropped off.
     */
    private fun toBitmap(image: Image, width: Int, height: Int): Bitmap {
        val plane = image.planes[0]
        val rowPadding = plane.rowStride - plane.pixelStride * width
        // For example, width 1080, pixelStride 4 and rowStride 4352 give rowPadding 32, so a
        // 1088-wide bitmap matches the buffer row for row before it is cropped.
        val padded = Bitmap.createBitmap(width + rowPadding / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
        padded.copyPixelsFromBuffer(plane.buffer)
        if (rowPadding == 0) return padded
        return Bitmap.createBitmap(padded, 0, 0, width, height).also { padded.recycle() }
    }

    private fun finishWith(message: String) {
        mainHandler.post {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            release()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun release() {
        display?.release()
        display = null
        reader?.close()
        reader = null
        val granted = projection
        projection = null
        granted?.stop()
        worker?.quitSafely()
        worker = null
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    companion object {
        const val ACTION = "br.com.melvano.re4playmobile.ONE_SHOT_SCREENSHOT"
        private const val CHANNEL_ID = "re4play_screenshot"
        private const val NOTIFICATION_ID = 4101
    }
}
