package br.com.melvano.re4playmobile

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import br.com.melvano.re4playmobile.stubs.MediaStoreStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreenshotTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun requestAsksConsentAndStartsTheServiceOnlyWhenGranted() {
        // Each round builds a new activity, so a granted answer and a refused answer are checked
        // on separate requests.
        for (granted in listOf(true, false)) {
            val activity = Robolectric.buildActivity(ScreenshotRequestActivity::class.java).setup().get()
            val consent = shadowOf(activity).nextStartedActivityForResult
            assertNotNull(consent)
            // The returned intent has the action consent, so it can be recognised again in the
            // service's projection_data extra.
            shadowOf(activity).receiveResult(consent.intent, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent("consent"))
            val service = shadowOf(app).nextStartedService
            if (granted) {
                assertEquals(OneShotScreenshotService::class.java.name, service.component!!.className)
                assertEquals(OneShotScreenshotService.ACTION, service.action)
                assertEquals(Activity.RESULT_OK, service.getIntExtra("result_code", 0))
                assertEquals("consent", service.getParcelableExtra("projection_data", Intent::class.java)!!.action)
            } else {
                // A refused consent starts no service, and the activity still finishes.
                assertNull(service)
            }
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun serviceWithoutAProjectionTellsTheFailureAndStops() {
        val intent = Intent(app, OneShotScreenshotService::class.java).setAction(OneShotScreenshotService.ACTION)
            .putExtra("result_code", Activity.RESULT_OK).putExtra("projection_data", Intent())
        // The empty Intent carries no real consent, so the service ends on the failure path.
        val service = Robolectric.buildService(OneShotScreenshotService::class.java, intent).create().startCommand(0, 1).get()
        // finishWith posts to the main looper, and idling it runs the toast and stopSelf before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Falha no print: captura de tela não autorizada", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun saveBitmapStoresAPublishedPngUnderScreenshots() {
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val result = ArrayBlockingQueue<Pair<Boolean, String>>(1)
        ScreenShotCapture.saveBitmap(app, bitmap) { ok, message -> result.put(ok to message) }
        // The callback may arrive on another thread, so the result is read through a queue with a
        // 20-second wait.
        assertEquals(true to "📸 Print salvo em Imagens/RE4PLAY/Screenshots", result.poll(20, TimeUnit.SECONDS))

        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        app.contentResolver.query(images, null, null, null, null)!!.use { row ->
            assertTrue(row.moveToFirst())
            // The name carries an 8-digit stamp and a 6-digit stamp, and is_pending 0 shows the
            // entry was published after writing.
            assertTrue(row.getString(row.getColumnIndexOrThrow("_display_name")).matches(Regex("RE4PLAY_PRINT_\\d{8}_\\d{6}\\.png")))
            assertEquals("Pictures/RE4PLAY/Screenshots", row.getString(row.getColumnIndexOrThrow("relative_path")))
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("is_pending")))
            val uri = ContentUris.withAppendedId(images, row.getLong(row.getColumnIndexOrThrow("_id")))
            val head = app.contentResolver.openInputStream(uri)!!.use { it.readNBytes(4) }
            // The first four bytes are the PNG signature, which shows the file holds PNG data.
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), head)
        }
    }
}
