package br.com.melvano.re4playmobile

/**
 * The recording settings that SettingsStore keeps: short side in pixels, frames per second,
 * quality label and whether the microphone is recorded.
 */
data class CaptureSettings(
  val shortSide: Int,
  val fps: Int,
  val quality: String,
  val microphone: Boolean
)
