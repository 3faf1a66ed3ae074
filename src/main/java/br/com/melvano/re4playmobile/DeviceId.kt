package br.com.melvano.re4playmobile

import android.content.Context
import java.util.UUID

/**
 * This device's id for the licence server: made once, then kept in the app's preferences, so
 * every call and every start returns the same value.
 */
object DeviceId {
    @Synchronized
    fun get(context: Context): String {
        val prefs = context.getSharedPreferences("re4play_mobile_device", Context.MODE_PRIVATE)
        prefs.getString("device_id", null)?.let { return it }
        val id = UUID.randomUUID().toString().replace("-", "").uppercase()
        prefs.edit().putString("device_id", id).commit()
        return id
    }
}
