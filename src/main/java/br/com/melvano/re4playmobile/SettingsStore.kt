/*
 * Persists CaptureSettings in a private SharedPreferences file under four keys. load fills in
 * defaults for missing keys (720, 30 fps, Equilibrada, microphone on), and save writes all four
 * together with apply, which does not block.
 */
package br.com.melvano.re4playmobile

import android.content.Context

class SettingsStore(context: Context) {
  private val prefs = context.getSharedPreferences("re4play_mobile_settings", Context.MODE_PRIVATE)

  fun load(): CaptureSettings = CaptureSettings(
    shortSide = prefs.getInt("short_side", 720),
    fps = prefs.getInt("fps", 30),
    quality = prefs.getString("quality", "Equilibrada") ?: "Equilibrada",
    microphone = prefs.getBoolean("microphone", true)
  )

  fun save(value: CaptureSettings) {
    prefs.edit()
      .putInt("short_side", value.shortSide)
      .putInt("fps", value.fps)
      .putString("quality", value.quality)
      .putBoolean("microphone", value.microphone)
      .apply()
  }
}
