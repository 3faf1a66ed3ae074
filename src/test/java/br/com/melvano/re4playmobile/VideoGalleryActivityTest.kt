package br.com.melvano.re4playmobile

import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import br.com.melvano.re4playmobile.stubs.MediaStoreStandIn
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VideoGalleryActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
    }

    /**
     * The returned content URI ends in the new row's id, which the tap test compares with the
     * opened intent's data; DATE_ADDED decides the listing order.
     */
    private fun addVideo(path: String, durationMs: Long, added: Long) =
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, "RE4PLAY_$added.mp4")
            put(MediaStore.Video.Media.RELATIVE_PATH, path)
            put(MediaStore.Video.Media.DURATION, durationMs)
            put(MediaStore.Video.Media.DATE_ADDED, added)
        })!!

    private fun openGallery() = Robolectric.buildActivity(VideoGalleryActivity::class.java).setup().get()

    @Test
    fun listsTheAppsVideosNewestFirstAndOpensTheTappedOne() {
        val older = addVideo("Movies/RE4PLAY/", 65_000, 100)
        addVideo("Movies/RE4PLAY/", 3_725_000, 200)
        // This row is the newest, but it is not under Movies/RE4PLAY/, so the grid must leave it
        // out and list only the two rows above.
        addVideo("Movies/Other/", 1_000, 300)
        val activity = openGallery()
        val grid = activity.findViewById<GridView>(R.id.videoGrid)
        waitUntil { grid.adapter != null }

        val durations = (0 until grid.adapter.count).map {
            grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.videoDuration).text.toString()
        }
        // Newest first: 3,725,000 ms is 1 h 2 min 5 s, shown as 01:02:05, and 65,000 ms is 1 min 5
        // s, shown as 01:05 without an hours part.
        assertEquals(listOf("01:02:05", "01:05"), durations)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyGalleryText).visibility)
        // Position 1 is the older video because the grid is sorted newest first.
        grid.performItemClick(null, 1, 1)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(older, opened.data)
    }

    @Test
    fun showsTheEmptyTextWhenThereAreNoVideos() {
        val activity = openGallery()
        val grid = activity.findViewById<GridView>(R.id.videoGrid)
        waitUntil { grid.adapter != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyGalleryText).visibility)
        assertEquals(View.GONE, grid.visibility)
    }

    @Test
    fun showsTheRemoteBackgroundShadedAndAgainFromTheCacheWhenTheServerIsGone() {
        // The app's own icon serves as the remote background image.
        val png = File("src/main/res/drawable/ic_re4play.png").readBytes()
        val images = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/bg.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
            start()
        }
        val url = "http://127.0.0.1:${images.address.port}/bg.png"
        // The licence server stops as soon as awaitLicenseSync returns, so the gallery must read
        // background_url and background_overlay 40 from what the sync stored; 40 should become a
        // shade alpha of 0.40.
        licenseServer(tmp.root, """{"ui": {"background_url": "$url", "background_overlay": 40}}""").use { awaitLicenseSync(app) }

        val first = openGallery()
        val image = first.findViewById<ImageView>(R.id.galleryBackgroundImage)
        waitUntil { image.visibility == View.VISIBLE }
        val shade = first.findViewById<View>(R.id.galleryBackgroundShade)
        assertEquals(View.VISIBLE, shade.visibility)
        assertEquals(0.40f, shade.alpha, 0.001f)

        // With the image server stopped, the second gallery must show the image at once, without
        // waitUntil, so it can only come from a cache that the first load filled.
        images.stop(0)
        val again = openGallery().findViewById<ImageView>(R.id.galleryBackgroundImage)
        assertEquals(View.VISIBLE, again.visibility)
        assertNotNull(again.drawable)
    }
}
