// Stand-in for the streaming library's StreamingStatsMonitor (com.pedro.common), which no
// registry reached here serves: only collect, which BitrateTask.kt calls, and its listener.
package com.pedro.common

data class StreamingStats(
    val queuedFrames: Int,
    val bytesLastSecond: Long,
    val totalBytes: Long,
    val smoothedBitrate: Long,
    val queueUsagePercent: Int
)

/**
 * Hands each snapshot to the listener; an exception thrown by the listener reaches the caller.
 */
class StreamingStatsMonitor {
    @Volatile
    var listener: ((StreamingStats) -> Unit)? = null

    fun collect(queuedFrames: Int, bytesLastSecond: Long, totalBytes: Long, smoothedBitrate: Long, queueUsagePercent: Int) {
        listener?.invoke(StreamingStats(queuedFrames, bytesLastSecond, totalBytes, smoothedBitrate, queueUsagePercent))
    }
}
