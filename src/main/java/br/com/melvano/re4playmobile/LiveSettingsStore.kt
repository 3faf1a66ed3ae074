/*
 * Persists LiveSettings in its own private SharedPreferences file, with one string key per field
 * and no normalization. The stream key can also be written or removed on its own through
 * saveStreamKey and clearStreamKey, without rewriting the other fields.
 */
package br.com.melvano.re4playmobile

import android.content.Context

class LiveSettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("re4play_mobile_live", Context.MODE_PRIVATE)

    /**
     * Missing keys fall back to the same defaults as LiveSettings(), so an empty file loads as the
     * default YouTube setup.
     */
    fun load(): LiveSettings = LiveSettings(
        platform = prefs.getString("platform", "YouTube") ?: "YouTube",
        serverUrl = prefs.getString("server_url", "rtmps://a.rtmp.youtube.com:443/live2") ?: "rtmps://a.rtmp.youtube.com:443/live2",
        title = prefs.getString("title", "") ?: "",
        description = prefs.getString("description", "") ?: "",
        quality = prefs.getString("quality", "720p • 30 FPS") ?: "720p • 30 FPS",
        orientation = prefs.getString("orientation", "Horizontal") ?: "Horizontal",
        audioMode = prefs.getString("audio_mode", "Microfone + aparelho") ?: "Microfone + aparelho",
        streamKey = prefs.getString("stream_key", "") ?: ""
    )

    /**
     * This writes every field, including streamKey, so saving a value loaded before saveStreamKey
     * ran replaces the newer key with the older one.
     */
    fun save(value: LiveSettings) {
        prefs.edit()
            .putString("platform", value.platform)
            .putString("server_url", value.serverUrl)
            .putString("title", value.title)
            .putString("description", value.description)
            .putString("quality", value.quality)
            .putString("orientation", value.orientation)
            .putString("audio_mode", value.audioMode)
            .putString("stream_key", value.streamKey)
            .apply()
    }

    fun saveStreamKey(value: String) {
        // Only this path trims the key; save() stores streamKey exactly as given.
        prefs.edit().putString("stream_key", value.trim()).apply()
    }

    fun clearStreamKey() {
        // After removal, load() returns the empty-string default for streamKey.
        prefs.edit().remove("stream_key").apply()
    }
}
