/*
 * Queries the media store for the app's recorded videos and turns each row into a VideoEntry
 * holding a content uri, a display name and a duration in milliseconds.
 */
package br.com.melvano.re4playmobile

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

object MediaStoreUtil {
    data class VideoEntry(val uri: Uri, val name: String, val durationMs: Long)

    /**
     * The app's own videos, those under Movies/RE4PLAY, newest first.
     */
    fun listRe4PlayVideos(context: Context): List<VideoEntry> {
        val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
        )
        val selection = "${MediaStore.Video.Media.RELATIVE_PATH} LIKE ?"
        /**
         * The trailing % makes LIKE match any relative path that starts with Movies/RE4PLAY,
         * subfolders included.
         */
        val args = arrayOf(Environment.DIRECTORY_MOVIES + "/RE4PLAY%")
        val order = "${MediaStore.Video.Media.DATE_ADDED} DESC"
        val videos = mutableListOf<VideoEntry>()
        /**
         * If the resolver returns a null cursor, the list stays empty instead of the call failing.
         */
        context.contentResolver.query(collection, projection, selection, args, order)?.use { cursor ->
            val id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            val duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            while (cursor.moveToNext()) {
                // Each uri is the collection uri with the row id appended, so id 42 gives the
                // collection uri ending in /42. A null name becomes an empty string.
                videos += VideoEntry(
                    ContentUris.withAppendedId(collection, cursor.getLong(id)),
                    cursor.getString(name).orEmpty(),
                    cursor.getLong(duration)
                )
            }
        }
        return videos
    }
}
