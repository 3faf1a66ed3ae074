// Stand-in for the device's media store (MediaStore's provider, authority "media"), which
// Robolectric lacks: rows of images and videos in SQLite, their files in the app's files folder.
// Tests and the start register it with Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media").
package br.com.melvano.re4playmobile.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class MediaStoreStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        for (table in TABLES) {
            db.execSQL(
                "CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT, " +
                    "relative_path TEXT, is_pending INTEGER DEFAULT 0, duration INTEGER, " +
                    "date_added INTEGER DEFAULT (strftime('%s', 'now')))"
            )
        }
        return true
    }

    /** content://media/external/images/media[/id]: images or video. */
    private fun table(uri: Uri): String =
        uri.pathSegments.getOrNull(1)?.takeIf { it in TABLES } ?: throw IllegalArgumentException("Unknown URI $uri")

    /** An item URI narrows the selection to its row. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val id = uri.pathSegments.getOrNull(3) ?: return selection to args?.map { it }?.toTypedArray()
        return ("_id = ?" + (selection?.let { " AND ($it)" } ?: "")) to (arrayOf(id) + (args ?: emptyArray()))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (clause, values) = where(uri, selection, args)
        return db.query(table(uri), projection?.map { it }?.toTypedArray(), clause, values, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values ?: ContentValues()))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (clause, selected) = where(uri, selection, args)
        return db.update(table(uri), values, clause, selected)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (clause, selected) = where(uri, selection, args)
        return db.delete(table(uri), clause, selected)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(context!!.filesDir, "media/${table(uri)}-${ContentUris.parseId(uri)}")
        file.parentFile!!.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * This stub gives null for every URI, whereas the platform media store answers an item URI
     * with that item's MIME type.
     */
    override fun getType(uri: Uri): String? = null

    private companion object {
        /**
         * Only these two tables exist here, so an audio or files URI throws
         * IllegalArgumentException, while the platform media store serves both.
         */
        val TABLES = setOf("images", "video")
    }
}
