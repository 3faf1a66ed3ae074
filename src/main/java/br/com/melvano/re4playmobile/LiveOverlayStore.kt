/*
 * Persists LiveOverlaySettings in a private SharedPreferences file, with one key per field. Both
 * load and save pass values through normalized(), so text and scores come back trimmed and clamped
 * whichever path they take.
 */
package br.com.melvano.re4playmobile

import android.content.Context

class LiveOverlayStore(context: Context) {
    /**
     * This file name differs from the one LiveSettingsStore uses, so overlay keys such as "title"
     * never collide with the stream settings' keys.
     */
    private val prefs = context.getSharedPreferences("re4play_mobile_live_overlay", Context.MODE_PRIVATE)

    /**
     * Each getString result is followed by ?: because the API's return type is nullable. The
     * fallbacks match the data class defaults, so an empty file loads the same values as
     * LiveOverlaySettings().
     */
    fun load(): LiveOverlaySettings = LiveOverlaySettings(
        enabled = prefs.getBoolean("enabled", false),
        mode = prefs.getString("mode", "Futebol / Placar") ?: "Futebol / Placar",
        title = prefs.getString("title", "RE4PLAY LIVE") ?: "RE4PLAY LIVE",
        subtitle = prefs.getString("subtitle", "AO VIVO") ?: "AO VIVO",
        accent = prefs.getString("accent", "Neon Roxo") ?: "Neon Roxo",
        teamA = prefs.getString("team_a", "TIME A") ?: "TIME A",
        teamB = prefs.getString("team_b", "TIME B") ?: "TIME B",
        scoreA = prefs.getInt("score_a", 0),
        scoreB = prefs.getInt("score_b", 0),
        logoAUri = prefs.getString("logo_a", "") ?: "",
        logoBUri = prefs.getString("logo_b", "") ?: "",
        position = prefs.getString("position", "Topo central") ?: "Topo central"
    ).normalized()

    fun save(value: LiveOverlaySettings) {
        // Normalizing before writing keeps stored scores within 0..99 and strings within their
        // length limits.
        val safe = value.normalized()
        // apply() writes to disk asynchronously, but a load() right after still reads the new
        // values from the in-memory map.
        prefs.edit()
            .putBoolean("enabled", safe.enabled)
            .putString("mode", safe.mode)
            .putString("title", safe.title)
            .putString("subtitle", safe.subtitle)
            .putString("accent", safe.accent)
            .putString("team_a", safe.teamA)
            .putString("team_b", safe.teamB)
            .putInt("score_a", safe.scoreA)
            .putInt("score_b", safe.scoreB)
            .putString("logo_a", safe.logoAUri)
            .putString("logo_b", safe.logoBUri)
            .putString("position", safe.position)
            .apply()
    }
}
