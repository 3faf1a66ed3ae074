// Stand-in for the streaming library's BitrateManager (com.pedro.common), which no registry
// reached here serves: only the members that BitrateTask.kt calls.
package com.pedro.common

/**
 * Smooths the measured bitrate with an exponential moving average.
 */
class BitrateManager(private val smoothing: Double = 0.3) {
    @Volatile
    private var smoothed = -1.0

    /** Takes the bits sent in the last second. */
    fun calculateBitrate(bits: Long) {
        smoothed = if (smoothed < 0) bits.toDouble() else smoothing * bits + (1 - smoothing) * smoothed
    }

    /** Bits per second; 0 before the first measurement. */
    fun getSmoothedBitrate(): Long = if (smoothed < 0) 0 else Math.round(smoothed)
}
