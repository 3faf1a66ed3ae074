/*
 * Describes the live overlay as an immutable value holding titles, team names, scores, logo URIs
 * and display choices. LiveOverlayStore runs normalized() on both load and save.
 */
package br.com.melvano.re4playmobile

data class LiveOverlaySettings(
    val enabled: Boolean = false,
    val mode: String = "Futebol / Placar",
    val title: String = "RE4PLAY LIVE",
    val subtitle: String = "AO VIVO",
    val accent: String = "Neon Roxo",
    val teamA: String = "TIME A",
    val teamB: String = "TIME B",
    val scoreA: Int = 0,
    val scoreB: Int = 0,
    val logoAUri: String = "",
    val logoBUri: String = "",
    val position: String = "Topo central"
) {
    /**
     * Trims text, falls back to defaults for a blank title or team name, then truncates. For
     * example, a teamA of "  " becomes "TIME A" and a score of 150 becomes 99. The subtitle may
     * end up empty, and mode, accent, logos and position pass through unchanged.
     */
    fun normalized(): LiveOverlaySettings = copy(
        title = title.trim().ifBlank { "RE4PLAY LIVE" }.take(32),
        subtitle = subtitle.trim().take(38),
        teamA = teamA.trim().ifBlank { "TIME A" }.take(18),
        teamB = teamB.trim().ifBlank { "TIME B" }.take(18),
        scoreA = scoreA.coerceIn(0, 99),
        scoreB = scoreB.coerceIn(0, 99)
    )
}
