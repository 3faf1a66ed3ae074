/*
 * Renders ScoreboardOverlayView into a 1280x720 bitmap with native graphics, then checks pixels. A
 * disabled view draws nothing, the panel's red strips appear at the chosen corner, and title mode
 * draws a title box.
 */
package br.com.melvano.re4playmobile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScoreboardOverlayViewTest {
    /**
     * Colour of the panel's red side strips, compared pixel by pixel.
     */
    private val strip = Color.rgb(239, 34, 61)

    private fun render(settings: LiveOverlaySettings): Bitmap {
        val view = ScoreboardOverlayView(RuntimeEnvironment.getApplication())
        view.update(settings, null, null)
        // The view is measured and laid out at an exact size, so drawing needs no window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1280, 720)
        return Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    // On a 1280x720 view the panel has an 18 px margin, is 97 px high and 704 px wide, with 6 px red strips at its sides.
    private fun topLeftStrip(b: Bitmap) = b.getPixel(21, 66)
    /**
     * Both probes sit in the middle of a strip: x 21 is 18 + 3 and x 1259 is 1262 - 3. y 66 and y
     * 653 are the vertical centres of a 97 px panel at the top (18 to 115) and at the bottom (605
     * to 702).
     */
    private fun bottomRightStrip(b: Bitmap) = b.getPixel(1259, 653)

    @Test
    fun drawsNothingWhileDisabled() {
        val bitmap = render(LiveOverlaySettings(enabled = false))
        val pixels = IntArray(1280 * 720).also { bitmap.getPixels(it, 0, 1280, 0, 0, 1280, 720) }
        // A disabled view leaves every pixel fully transparent.
        assertTrue(pixels.all { it == 0 })
    }

    @Test
    fun drawsTheScoreboardPanelAtTheChosenPosition() {
        val topLeft = render(LiveOverlaySettings(enabled = true, position = "Topo esquerdo"))
        assertEquals(strip, topLeftStrip(topLeft))
        assertEquals(0, bottomRightStrip(topLeft))

        val bottomRight = render(LiveOverlaySettings(enabled = true, position = "Base direita"))
        assertEquals(strip, bottomRightStrip(bottomRight))
        assertEquals(0, topLeftStrip(bottomRight))
    }

    @Test
    fun drawsTheTitleBoxInTitleMode() {
        val bitmap = render(LiveOverlaySettings(enabled = true, mode = "Normal / Título", title = "GOL"))
        // The translucent box starts 25 px below the top, centred; no panel strip is drawn.
        assertEquals(56, Color.alpha(bitmap.getPixel(640, 28)))
        assertEquals(0, Color.alpha(bitmap.getPixel(640, 10)))
        assertEquals(0, topLeftStrip(bitmap))
    }
}
