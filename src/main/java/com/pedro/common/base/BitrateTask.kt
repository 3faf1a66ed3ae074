package com.pedro.common.base

import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

/**
 * Per-second loop: feeds the bytes sent in the last second into the bitrate manager, then
 * reports a stats snapshot to the streaming stats monitor.
 */
internal suspend fun BaseSender.bitrateTask() {
    while (scope.isActive && running) {
        try {
            // The reset makes each pass count only bytes sent since the last pass. The value is
            // multiplied by 8 to give bits.
            val bytesThisSecond = bytesSendPerSecond.getAndSet(0)
            bitrateManager.calculateBitrate(bytesThisSecond * 8)
            streamingStatsMonitor.collect(
                queue.getTotalSize(),
                bytesThisSecond,
                bytesSend.get(),
                bitrateManager.getSmoothedBitrate(),
                queueUsagePercent()
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still ends the loop.
            throw e
        } catch (e: Exception) {
            // Never let a stats failure take down the stream.
            Log.e(TAG, "bitrate/stats reporting failed", e)
        }
        // Kept outside the try, so a cancelled delay stops the loop.
        delay(1000)
    }
}
