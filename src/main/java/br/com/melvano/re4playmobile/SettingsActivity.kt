/*
 * Shows a capture-settings screen that loads the stored settings and the license state, fills
 * three spinners and a microphone switch, and saves what the user picks. For non-pro users,
 * options above the free limits are greyed out, disabled and tagged PRO, and stored values beyond
 * those limits are clamped before the spinners are preselected. The save handler checks the same
 * limits again, writes through SettingsStore and closes the activity.
 */
package br.com.melvano.re4playmobile

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class SettingsActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings)
    val store = SettingsStore(this)
    val current = store.load()
    val licenseManager = LicenseManager(this)
    val state = licenseManager.localState()
    val remote = licenseManager.remoteConfig()
    val ui = remote.ui

    val resolution = findViewById<Spinner>(R.id.resolutionSpinner)
    val fps = findViewById<Spinner>(R.id.fpsSpinner)
    val quality = findViewById<Spinner>(R.id.qualitySpinner)
    val mic = findViewById<Switch>(R.id.micSwitch)
    val saveButton = findViewById<Button>(R.id.saveSettingsButton)

    val freeMaxResolution = remote.freeMaxResolution
    // Pro users get 2160, the largest entry in resolutionValues, so the clamp below never lowers
    // their value.
    val resolutionAllowed = if (state.pro) 2160 else freeMaxResolution
    val resolutionItems = resolutionValues.map { "${it}p" }
    // For example, a non-pro user with freeMaxResolution 720 gets indices 3, 4 and 5 (1080p, 1440p
    // and 2160p) locked.
    val resolutionLockedIndices = resolutionValues.mapIndexedNotNull { index, value ->
      index.takeIf { !state.pro && value > freeMaxResolution }
    }.toSet()

    val fpsItems = fpsValues.map { "$it FPS" }
    val fpsLockedIndices = fpsValues.mapIndexedNotNull { index, value ->
      index.takeIf { !state.pro && value > 30 }
    }.toSet()

    val qualityLockedIndices = qualities.mapIndexedNotNull { index, value ->
      index.takeIf { !state.pro && value in setOf("Alta", "Ultra") }
    }.toSet()

    resolution.adapter = entitlementAdapter(resolutionItems, resolutionLockedIndices)
    fps.adapter = entitlementAdapter(fpsItems, fpsLockedIndices)
    quality.adapter = entitlementAdapter(qualities, qualityLockedIndices)

    // For example, a stored 1080 with an allowed 720 becomes 720, which is index 2. If the allowed
    // value is not in the list, such as 900, indexOf gives -1 and the last value at or below it
    // (720) is chosen. If no value fits, index 0 is used.
    val effectiveResolution = current.shortSide.coerceAtMost(resolutionAllowed)
    val resolIndex = resolutionValues.indexOf(effectiveResolution)
    resolution.setSelection(if (resolIndex >= 0) resolIndex else resolutionValues.indexOfLast { it <= resolutionAllowed }.coerceAtLeast(0))
    // Pro values are clamped to 30..120. A value within that range but not in fpsValues, such as
    // 45, falls back to index 0 (30 FPS).
    val effectiveFps = if (state.pro) current.fps.coerceIn(30, 120) else 30
    val fpsIndex = fpsValues.indexOf(effectiveFps)
    fps.setSelection(if (fpsIndex >= 0) fpsIndex else 0)
    // A non-pro user whose stored quality is locked falls back to Equilibrada. An unknown string
    // also ends at index 1, which is Equilibrada.
    val effectiveQuality = if (state.pro) current.quality else {
      if (current.quality in setOf("Econômica", "Equilibrada")) current.quality else "Equilibrada"
    }
    val qualityIndex = qualities.indexOf(effectiveQuality)
    quality.setSelection(if (qualityIndex >= 0) qualityIndex else 1)
    mic.isChecked = current.microphone

    // If the remote color string fails to parse for any reason, the accent color from the app's
    // resources is used instead.
    val accent = runCatching { Color.parseColor(ui.accentColor) }.getOrElse {
      ContextCompat.getColor(this, R.color.accent)
    }
    saveButton.backgroundTintList = ColorStateList.valueOf(accent)
    saveButton.setOnClickListener {
      val selectedResolution = resolutionValues[resolution.selectedItemPosition]
      val selectedFps = fpsValues[fps.selectedItemPosition]
      val selectedQuality = qualities[quality.selectedItemPosition]
      // These are the same rules used to build the locked index sets, so a locked combination is
      // refused here even if it ends up selected.
      if (
        !state.pro &&
        (selectedResolution > freeMaxResolution || selectedFps > 30 || selectedQuality in setOf("Alta", "Ultra"))
      ) {
        Toast.makeText(this, "Opção disponível no PRO", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      store.save(CaptureSettings(selectedResolution, selectedFps, selectedQuality, mic.isChecked))
      Toast.makeText(this, "Configurações salvas", Toast.LENGTH_SHORT).show()
      finish()
    }
  }

  /**
   * The closed spinner (getView) and the popup rows (getDropDownView) both go through bind, so
   * locked entries look the same in both. isEnabled keeps locked rows from being picked in the
   * dropdown.
   */
  private fun entitlementAdapter(items: List<String>, locked: Set<Int>): ArrayAdapter<String> =
      object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items) {
        override fun isEnabled(position: Int): Boolean = position !in locked

        override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View =
            bind(position, super.getView(position, convertView, parent))

        override fun getDropDownView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View =
            bind(position, super.getDropDownView(position, convertView, parent)).apply {
              setBackgroundColor(ContextCompat.getColor(this@SettingsActivity, R.color.input))
            }

        // Each styling attribute is set again on every call because the view may be recycled. The
        // cast assumes the row layout's root is a TextView.
        private fun bind(position: Int, view: android.view.View): android.view.View =
            (view as TextView).apply {
              setTextColor(ContextCompat.getColor(this@SettingsActivity, R.color.text))
              setPadding(14, 0, 14, 0)
              alpha = if (position in locked) 0.62f else 1f
              if (position in locked) {
                val full = SpannableString("${items[position]}   PRO")
                // The span starts after the label plus three spaces, so only "PRO" turns red. For
                // "1080p" (length 5) the span covers 8..11.
                full.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@SettingsActivity, android.R.color.holo_red_light)),
                    items[position].length + 3,
                    full.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text = full
              } else {
                text = items[position]
              }
            }
      }

  /**
   * These lists are indexed by spinner position, so their order must match the items passed to the
   * adapters.
   */
  private val resolutionValues = listOf(360, 480, 720, 1080, 1440, 2160)
  private val fpsValues = listOf(30, 60, 90, 120)
  private val qualities = listOf("Econômica", "Equilibrada", "Alta", "Ultra")
}
