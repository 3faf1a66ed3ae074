/*
 * Builds a Media3 effect list that can hold a Presentation resizing frames to a given short side
 * and a static text watermark overlay. Each effect is optional, and an empty list is returned when
 * neither applies.
 */
package br.com.melvano.re4playmobile

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.media3.common.Effect
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import androidx.media3.effect.StaticOverlaySettings
import androidx.media3.effect.TextOverlay

object VideoEffects {
  fun build(targetShortSide: Int? = null, watermarkText: String? = null): List<Effect> {
    val effects = mutableListOf<Effect>()
    // A null or non-positive short side adds no resize. When present, Presentation comes first, so
    // the overlay is drawn onto the resized frame.
    if (targetShortSide != null && targetShortSide > 0) {
      effects += Presentation.createForShortSide(targetShortSide)
    }
    // Null or whitespace-only text produces no overlay.
    val clean = watermarkText?.trim().orEmpty()
    if (clean.isNotBlank()) {
      // The surrounding spaces widen the translucent black background beyond the glyphs.
      val text = SpannableString("  $clean  ").apply {
        setSpan(ForegroundColorSpan(Color.WHITE), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(BackgroundColorSpan(Color.argb(155, 0, 0, 0)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
      // In normalized frame coordinates, this places the overlay's bottom-right corner near the
      // frame's bottom-right corner, at 55% scale and slightly transparent.
      val settings = StaticOverlaySettings.Builder()
        .setBackgroundFrameAnchor(0.94f, -0.90f)
        .setOverlayFrameAnchor(1.0f, -1.0f)
        .setScale(0.55f, 0.55f)
        .setAlphaScale(0.92f)
        .build()
      effects += OverlayEffect(listOf(TextOverlay.createStaticTextOverlay(text, settings)))
    }
    return effects
  }
}
