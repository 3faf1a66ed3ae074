/*
 * Checks which effects VideoEffects.build returns: a Presentation resize always comes before an
 * OverlayEffect watermark, and each is left out when its value is null, zero or negative, or blank
 * text.
 */
package br.com.melvano.re4playmobile

import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoEffectsTest {
    @Test
    fun buildsResizeBeforeWatermarkAndSkipsWhatIsNotSet() {
        // Only the effect classes are compared, so the resize size and watermark text they carry
        // go unchecked.
        fun kinds(targetShortSide: Int?, watermarkText: String?) = VideoEffects.build(targetShortSide, watermarkText).map { it.javaClass }
        assertTrue(VideoEffects.build().isEmpty())
        assertTrue(kinds(0, "   ").isEmpty())
        assertEquals(listOf(Presentation::class.java), kinds(720, null))
        assertEquals(listOf(OverlayEffect::class.java), kinds(-1, "RE4PLAY TESTE"))
        assertEquals(listOf(Presentation::class.java, OverlayEffect::class.java), kinds(1080, "RE4PLAY TESTE"))
    }
}
