/*
 * Stores string values under string keys in one SQLite table, opened through SQLiteOpenHelper,
 * which creates the table the first time the database is opened at schema version 1. Reads go
 * through the readable database and writes through the writable one. A put over an existing key
 * replaces its row, so each key holds at most one value.
 */
package br.com.melvano.re4playmobile

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's local key/value cache, one row a key in SQLite.
 */
class LocalCacheDb(context: Context) : SQLiteOpenHelper(context, "re4play_mobile_cache.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun get(key: String): String? =
        readableDatabase.rawQuery("SELECT value FROM cache WHERE key = ?", arrayOf(key)).use {
            // A missing key gives null, and use closes the cursor in either case.
            if (it.moveToFirst()) it.getString(0) else null
        }

    fun put(key: String, value: String) {
        val row = ContentValues().apply {
            put("key", key)
            put("value", value)
        }
        writableDatabase.insertWithOnConflict("cache", null, row, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(key: String) {
        writableDatabase.delete("cache", "key = ?", arrayOf(key))
    }
}
