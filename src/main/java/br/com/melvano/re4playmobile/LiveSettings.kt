/*
 * Holds the stream target and encoding choices, and derives frame rate, resolution, bitrate and
 * audio sources by matching the chosen labels as strings. A label that matches no branch falls
 * back to 30 FPS, 720 and 4,500,000.
 */
package br.com.melvano.re4playmobile

data class LiveSettings(
    val platform: String = "YouTube",
    val serverUrl: String = "rtmps://a.rtmp.youtube.com:443/live2",
    val title: String = "",
    val description: String = "",
    val quality: String = "720p • 30 FPS",
    val orientation: String = "Horizontal",
    val audioMode: String = "Microfone + aparelho",
    val streamKey: String = ""
) {
    /**
     * Any label containing "60" gives 60, so both "720p • 60 FPS" and "1080p • 60 FPS" yield 60.
     */
    fun fps(): Int = if (quality.contains("60")) 60 else 30

    fun shortSide(): Int = if (quality.startsWith("1080")) 1080 else 720

    /**
     * The result is in bits per second and is keyed on the exact label. "720p • 30 FPS" and any
     * unknown label fall to 4,500,000.
     */
    fun videoBitrate(): Int = when (quality) {
        "1080p • 30 FPS" -> 6_000_000
        "1080p • 60 FPS" -> 9_000_000
        "720p • 60 FPS" -> 6_000_000
        else -> 4_500_000
    }

    fun usesMicrophone(): Boolean = audioMode == "Microfone" || audioMode == "Microfone + aparelho"

    fun usesInternalAudio(): Boolean = audioMode == "Áudio interno" || audioMode == "Microfone + aparelho"

    fun hasAudio(): Boolean = audioMode != "Sem áudio"

    /**
     * Any mode other than "Sem áudio" requires the permission, including a mode that uses only
     * internal audio.
     */
    fun requiresRecordAudioPermission(): Boolean = hasAudio()
}
