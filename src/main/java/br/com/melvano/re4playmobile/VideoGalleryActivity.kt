/*
 * Shows the videos returned by MediaStoreUtil.listRe4PlayVideos in a grid over a cached
 * background, or an empty-state text when there are none. The list query and each thumbnail load
 * run on one two-thread pool, and their results are applied on the UI thread. Tapping a cell hands
 * that video's URI to an external player. Each thumbnail view is tagged with its item's URI
 * string, so a cell reused for another row ignores bitmaps that arrive late. onDestroy shuts the
 * pool down.
 */
package br.com.melvano.re4playmobile

import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.Executors

class VideoGalleryActivity : AppCompatActivity() {

    /**
     * The list query and every thumbnail load share these two threads, so at most two run at once
     * and later loads wait in the queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private lateinit var grid: GridView
    private lateinit var emptyText: TextView

    private var items: List<MediaStoreUtil.VideoEntry> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_gallery)
        grid = findViewById(R.id.videoGrid)
        emptyText = findViewById(R.id.emptyGalleryText)
        val config = LicenseManager(this).remoteConfig()
        CachedBackgroundUi.apply(
            this,
            findViewById(R.id.galleryBackgroundImage),
            findViewById(R.id.galleryBackgroundShade),
            config.ui.backgroundUrl,
            config.ui.backgroundOverlay
        )
        loadVideos()
    }

    private fun loadVideos() {
        executor.execute {
            // A failing query is treated as an empty result, which shows the empty text instead of
            // crashing.
            val found = runCatching { MediaStoreUtil.listRe4PlayVideos(this) }
                .getOrDefault(emptyList())
            runOnUiThread {
                items = found
                emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                grid.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
                grid.adapter = GalleryAdapter(items)
                // items and the adapter are replaced together, so a clicked position always
                // indexes the list the grid is showing.
                grid.setOnItemClickListener { _, _, position, _ -> openVideo(items[position]) }
            }
        }
    }

    private fun openVideo(item: MediaStoreUtil.VideoEntry) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(item.uri, "video/*")
            // Without this flag the receiving player could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        runCatching { startActivity(intent) }
            .onFailure {
                Toast.makeText(this, "Nenhum player de vídeo disponível.", Toast.LENGTH_LONG).show()
            }
    }

    private fun formatDuration(ms: Long): String {
        // Whole seconds, with negatives clamped to zero, so 3725000 ms gives 01:02:05 and 65000 ms
        // gives 01:05.
        val totalSeconds = (ms / 1000).coerceAtLeast(0)
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        return if (h > 0) "%02d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }

    override fun onDestroy() {
        // shutdownNow drops queued thumbnail tasks and interrupts running ones.
        executor.shutdownNow()
        super.onDestroy()
    }

    private inner class GalleryAdapter(private val videos: List<MediaStoreUtil.VideoEntry>) : BaseAdapter() {
        override fun getCount(): Int = videos.size
        override fun getItem(position: Int): MediaStoreUtil.VideoEntry = videos[position]
        /**
         * Ids are positions, not stable per video.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(this@VideoGalleryActivity)
                .inflate(R.layout.item_video_gallery, parent, false)
            val image = view.findViewById<ImageView>(R.id.videoThumbnail)
            val duration = view.findViewById<TextView>(R.id.videoDuration)
            val item = getItem(position)
            val token = item.uri.toString()
            // This tag is checked again when the bitmap arrives.
            image.tag = token
            // The placeholder is reset first, so a recycled cell never keeps the previous item's
            // thumbnail.
            image.setImageResource(R.drawable.ic_re4play)
            image.contentDescription = item.name
            duration.text = formatDuration(item.durationMs)
            executor.execute {
                val thumb = runCatching {
                    // A failed load gives null, and the cell keeps its placeholder.
                    contentResolver.loadThumbnail(item.uri, Size(480, 480), null)
                }.getOrNull()
                if (thumb != null) {
                    // The view may have been recycled for another item meanwhile.
                    runOnUiThread { if (image.tag == token) image.setImageBitmap(thumb) }
                }
            }
            return view
        }
    }
}
