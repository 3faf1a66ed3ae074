/*
 * Checks that LiveSettingsStore and LiveOverlayStore persist their settings, and how LiveSettings
 * derives capture values from its quality and audio labels.
 */
package br.com.melvano.re4playmobile

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun liveSettingsPersistAndTheStreamKeyIsTrimmedOrCleared() {
        val store = LiveSettingsStore(app)
        val saved = LiveSettings(platform = "Twitch", title = "Final", quality = "1080p • 60 FPS", audioMode = "Áudio interno", streamKey = " k ")
        store.save(saved)
        // A save followed by a load returns an equal object, untrimmed key included; only
        // saveStreamKey trims.
        assertEquals(saved, store.load())
        store.saveStreamKey("  abc-123  ")
        assertEquals("abc-123", store.load().streamKey)
        store.clearStreamKey()
        assertEquals("", store.load().streamKey)
    }

    @Test
    fun qualityAndAudioLabelsGiveFpsSizeBitrateAndAudioUse() {
        fun derived(s: LiveSettings) = listOf(s.fps(), s.shortSide(), s.videoBitrate())
        // The defaults give 720p at 30 FPS, and bitrate grows with size and rate, up to 9,000,000
        // for 1080p at 60 FPS.
        assertEquals(listOf(30, 720, 4_500_000), derived(LiveSettings()))
        assertEquals(listOf(60, 720, 6_000_000), derived(LiveSettings(quality = "720p • 60 FPS")))
        assertEquals(listOf(30, 1080, 6_000_000), derived(LiveSettings(quality = "1080p • 30 FPS")))
        assertEquals(listOf(60, 1080, 9_000_000), derived(LiveSettings(quality = "1080p • 60 FPS")))

        fun audio(mode: String) = LiveSettings(audioMode = mode).let {
            listOf(it.usesMicrophone(), it.usesInternalAudio(), it.hasAudio(), it.requiresRecordAudioPermission())
        }
        // Only Sem áudio needs no record-audio permission; internal audio alone still requires it.
        assertEquals(listOf(true, true, true, true), audio("Microfone + aparelho"))
        assertEquals(listOf(true, false, true, true), audio("Microfone"))
        assertEquals(listOf(false, true, true, true), audio("Áudio interno"))
        assertEquals(listOf(false, false, false, false), audio("Sem áudio"))
    }

    @Test
    fun savedOverlayLoadsBackNormalized() {
        val store = LiveOverlayStore(app)
        store.save(LiveOverlaySettings(enabled = true, title = "  ", subtitle = "  ", teamA = " ", teamB = "B".repeat(30), scoreA = 150, scoreB = -3))
        // A blank title and a blank team A take their defaults, while a blank subtitle stays
        // empty. Team B is cut to 18 characters, and the scores are clamped to the range 0 to 99.
        val expected = LiveOverlaySettings(enabled = true, title = "RE4PLAY LIVE", subtitle = "", teamA = "TIME A", teamB = "B".repeat(18), scoreA = 99, scoreB = 0)
        assertEquals(expected, store.load())
        // Titles are cut to 32 characters.
        assertEquals("T".repeat(32), LiveOverlaySettings(title = "T".repeat(40)).normalized().title)
    }
}
