/*
 * Draws a live broadcast overlay, either a single title caption or a scoreboard panel with two
 * team logos, names, the score and a caption. update() stores a normalized settings snapshot and
 * the two logo bitmaps, then schedules a redraw. onDraw reads that state and takes either the
 * title path or the scoreboard path. All drawing shares one Paint, so each step sets the style,
 * color, typeface, alignment and size it relies on before drawing. Position strings pick one of
 * six anchors, with centered and top as the fallbacks.
 */
package br.com.melvano.re4playmobile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import kotlin.math.max
import kotlin.math.min

class ScoreboardOverlayView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var state: LiveOverlaySettings = LiveOverlaySettings()
    private var logoA: Bitmap? = null
    private var logoB: Bitmap? = null

    /**
     * postInvalidate queues the redraw on the UI thread, so this can be called from any thread;
     * the bitmaps are kept by reference, and drawLogo falls back to a letter badge if one has
     * since been recycled.
     */
    fun update(value: LiveOverlaySettings, a: Bitmap?, b: Bitmap?) {
        state = value.normalized()
        logoA = a
        logoB = b
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn while disabled, or before layout has given the view a size.
        if (!state.enabled || width <= 0 || height <= 0) return
        if (state.mode == "Normal / Título") {
            drawTitleOverlay(canvas)
            return
        }

        // Sizes scale from the shorter side, so the panel keeps its proportions in both
        // orientations; e.g. 1920x1080 gives short 1080, margin 27, panel height 145.8 (inside
        // 86..154) and panel width 1056 (55% of width in landscape).
        val short = min(width, height).toFloat()
        val margin = max(12f, short * 0.025f)
        val panelHeight = (short * 0.135f).coerceIn(86f, 154f)
        val panelWidth = (if (width > height) width * 0.55f else width * 0.92f).coerceAtMost(width - margin * 2f)

        // Position strings that aren't recognised fall through to the horizontally centered panel.
        val left = when (state.position) {
            "Topo esquerdo", "Base esquerda" -> margin
            "Topo direito", "Base direita" -> width - panelWidth - margin
            else -> (width - panelWidth) / 2f
        }
        // Only the three bottom positions anchor to the lower edge; any other value sits at the
        // top margin.
        val top = when (state.position) {
            "Base esquerda", "Base central", "Base direita" -> height - panelHeight - margin
            else -> margin
        }
        val rect = RectF(left, top, left + panelWidth, top + panelHeight)
        val radius = panelHeight * 0.23f

        paint.style = Paint.Style.FILL
        paint.color = Color.argb(226, 10, 13, 20)
        canvas.drawRoundRect(rect, radius, radius, paint)

        // The strips reuse the panel radius so they follow its rounded corners, and they are
        // painted after the background so they sit on top of its edges.
        val sideStrip = max(6f, short * 0.007f)
        paint.color = Color.rgb(239, 34, 61)
        canvas.drawRoundRect(RectF(left, top, left + sideStrip, top + panelHeight), radius, radius, paint)
        canvas.drawRoundRect(RectF(left + panelWidth - sideStrip, top, left + panelWidth, top + panelHeight), radius, radius, paint)

        // Logos take 58% of the panel height, are vertically centered and are inset 12% of the
        // height from each side.
        val logoSize = panelHeight * 0.58f
        val logoPadding = panelHeight * 0.12f
        val logoARect = RectF(left + logoPadding, top + panelHeight / 2f - logoSize / 2f, left + logoPadding + logoSize, top + panelHeight / 2f + logoSize / 2f)
        val logoBRect = RectF(left + panelWidth - logoPadding - logoSize, top + panelHeight / 2f - logoSize / 2f, left + panelWidth - logoPadding, top + panelHeight / 2f + logoSize / 2f)
        drawLogo(canvas, logoARect, logoA, Color.rgb(229, 45, 63), "A")
        drawLogo(canvas, logoBRect, logoB, Color.rgb(49, 128, 255), "B")

        val scoreBoxWidth = panelWidth * 0.24f
        val scoreBox = RectF(left + panelWidth / 2f - scoreBoxWidth / 2f, top + panelHeight * 0.16f, left + panelWidth / 2f + scoreBoxWidth / 2f, top + panelHeight * 0.84f)
        paint.color = Color.argb(245, 232, 25, 55)
        canvas.drawRoundRect(scoreBox, radius * 0.72f, radius * 0.72f, paint)

        val scoreText = "${state.scoreA}  ×  ${state.scoreB}"
        paint.color = Color.WHITE
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = panelHeight * 0.33f
        // The ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the glyphs are centered on the panel midline.
        val textY = top + panelHeight / 2f - (paint.descent() + paint.ascent()) / 2f
        canvas.drawText(scoreText, left + panelWidth / 2f, textY, paint)

        val nameSize = panelHeight * 0.19f
        // Team A's name is left-aligned just after its logo and team B's is right-aligned just
        // before its logo, so each name sits next to its own badge and shrinks to fit the gap up
        // to the score box.
        drawFittedText(canvas, state.teamA, logoARect.right + logoPadding * 0.72f, scoreBox.left - logoPadding * 0.55f, top + panelHeight / 2f, nameSize, Paint.Align.LEFT)
        drawFittedText(canvas, state.teamB, scoreBox.right + logoPadding * 0.55f, logoBRect.left - logoPadding * 0.72f, top + panelHeight / 2f, nameSize, Paint.Align.RIGHT)

        // drawFittedText leaves the shared paint right-aligned, so alignment and typeface are set
        // again before the caption.
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = panelHeight * 0.085f
        paint.color = Color.rgb(255, 168, 178)
        // The baseline at 11% of the panel height keeps this caption in the band above the score
        // box, which starts at 16%.
        canvas.drawText("RE4PLAY LIVE", left + panelWidth / 2f, top + panelHeight * 0.11f, paint)
    }

    /**
     * Clips to the oval so square bitmaps appear round; the ring is drawn after restore() so its
     * stroke isn't cut off by the clip, and style returns to FILL because onDraw's later fills
     * expect it.
     */
    private fun drawLogo(canvas: Canvas, rect: RectF, bitmap: Bitmap?, fallbackColor: Int, fallbackText: String) {
        // Logos are drawn inside a circular clip
        val clip = Path().apply { addOval(rect, Path.Direction.CW) }
        canvas.save()
        canvas.clipPath(clip)
        if (bitmap != null && !bitmap.isRecycled) {
            paint.color = Color.WHITE
            // A null source rect draws the whole bitmap, scaled into the circle's bounds.
            canvas.drawBitmap(bitmap, null, rect, paint)
        } else {
            paint.color = fallbackColor
            canvas.drawOval(rect, paint)
            paint.color = Color.WHITE
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = rect.height() * 0.42f
            val y = rect.centerY() - (paint.descent() + paint.ascent()) / 2f
            canvas.drawText(fallbackText, rect.centerX(), y, paint)
        }
        canvas.restore()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = max(2f, rect.height() * 0.035f)
        paint.color = Color.argb(230, 255, 255, 255)
        canvas.drawOval(rect, paint)
        paint.style = Paint.Style.FILL
    }

    /**
     * The size drops in 2-px steps while the text is too wide and still above 14, so it can end
     * just under 14; e.g. a max of 27.7 goes 25.7, …, 15.7, 13.7 and stops. Text that still
     * doesn't fit is drawn at that final size anyway.
     */
    private fun drawFittedText(canvas: Canvas, text: String, startX: Float, endX: Float, centerY: Float, maxSize: Float, align: Paint.Align) {
        // The 12-px floor keeps the width limit positive when the gap between logo and score box
        // is tiny or negative.
        val maxWidth = (endX - startX).coerceAtLeast(12f)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.color = Color.WHITE
        paint.textAlign = align
        var size = maxSize
        paint.textSize = size
        while (paint.measureText(text) > maxWidth && size > 14f) {
            size -= 2f
            paint.textSize = size
        }
        val y = centerY - (paint.descent() + paint.ascent()) / 2f
        // With RIGHT alignment the x coordinate marks the text's right edge, so the end of the gap
        // is passed instead of the start.
        val x = if (align == Paint.Align.RIGHT) endX else startX
        canvas.drawText(text, x, y, paint)
    }

    /**
     * Draws only the title inside a translucent box sized to the text, with an accent bar and a
     * glow; accent names not listed fall back to the last color.
     */
    private fun drawTitleOverlay(canvas: Canvas) {
        val short = min(width, height).toFloat()
        val margin = max(18f, short * 0.035f)
        val accent = when (state.accent) {
            "Neon Vermelho" -> Color.rgb(255, 53, 76)
            "Neon Verde" -> Color.rgb(53, 255, 157)
            "Neon Azul" -> Color.rgb(35, 180, 255)
            "Neon Rosa" -> Color.rgb(255, 62, 181)
            else -> Color.rgb(151, 71, 255)
        }

        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // The start size is 8.5% of the short side, clamped to 42..82; it then shrinks by 2 px
        // while the title is wider than the space between the margins and the size is above 30.
        paint.textSize = (short * 0.085f).coerceIn(42f, 82f)
        val maxTextWidth = width - margin * 2f
        val text = state.title
        while (paint.measureText(text) > maxTextWidth && paint.textSize > 30f) {
            paint.textSize -= 2f
        }

        val textWidth = paint.measureText(text)
        val textHeight = -paint.ascent() + paint.descent()
        val paddingX = max(18f, short * 0.025f)
        val paddingY = max(8f, short * 0.012f)
        // The box is capped at the space between the margins, so it never reaches past either
        // margin even if the title is still wider.
        val boxWidth = (textWidth + paddingX * 2f).coerceAtMost(maxTextWidth)
        val boxHeight = textHeight + paddingY * 2f

        val left = when (state.position) {
            "Topo esquerdo", "Base esquerda" -> margin
            "Topo direito", "Base direita" -> width - boxWidth - margin
            else -> (width - boxWidth) / 2f
        }
        val top = when (state.position) {
            "Base esquerda", "Base central", "Base direita" -> height - boxHeight - margin
            else -> margin
        }

        val rect = RectF(left, top, left + boxWidth, top + boxHeight)
        // The shadow is cleared so the box fills carry no glow; it is set only for the text and
        // cleared again afterwards, so it doesn't leak into the next frame through the shared
        // paint.
        paint.clearShadowLayer()
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(56, 0, 0, 0)
        canvas.drawRoundRect(rect, boxHeight * 0.30f, boxHeight * 0.30f, paint)
        paint.color = Color.argb(150, Color.red(accent), Color.green(accent), Color.blue(accent))
        // A thin accent bar along the box's bottom edge, at least 3 px tall.
        canvas.drawRoundRect(RectF(rect.left, rect.bottom - max(3f, short * 0.004f), rect.right, rect.bottom), 3f, 3f, paint)

        paint.style = Paint.Style.FILL
        // Text alignment follows the horizontal anchor, and the x position is inset by paddingX
        // from the matching box edge.
        paint.textAlign = when (state.position) {
            "Topo esquerdo", "Base esquerda" -> Paint.Align.LEFT
            "Topo direito", "Base direita" -> Paint.Align.RIGHT
            else -> Paint.Align.CENTER
        }
        val textX = when (paint.textAlign) {
            Paint.Align.LEFT -> rect.left + paddingX
            Paint.Align.RIGHT -> rect.right - paddingX
            else -> rect.centerX()
        }
        val baseline = rect.centerY() - (paint.descent() + paint.ascent()) / 2f
        // A zero-offset shadow in the accent color acts as a glow around the text.
        paint.setShadowLayer(max(6f, short * 0.012f), 0f, 0f, Color.argb(185, Color.red(accent), Color.green(accent), Color.blue(accent)))
        paint.color = Color.argb(205, 255, 255, 255)
        canvas.drawText(text, textX, baseline, paint)
        paint.clearShadowLayer()
    }
}
