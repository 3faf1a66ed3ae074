// Stand-in for the streaming library's BaseSender (com.pedro.common.base), which no registry
// reached here serves: only what BitrateTask.kt calls, plus the start that launches
// bitrateTask(), the stop that ends it and the counting of bytes as frames are sent.
package com.pedro.common.base

import com.pedro.common.BitrateManager
import com.pedro.common.StreamBlockingQueue
import com.pedro.common.StreamingStatsMonitor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

/**
 * Frames handed to sendFrame wait in the queue until the sending loop writes them with
 * writeFrame; their bytes count towards bytesSend and bytesSendPerSecond.
 */
abstract class BaseSender(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    queueCapacity: Int = 200
) {
    val TAG = "BaseSender"
    val scope = CoroutineScope(SupervisorJob() + dispatcher)
    @Volatile
    var running = false
        private set
    val bytesSend = AtomicLong(0)
    val bytesSendPerSecond = AtomicLong(0)
    val bitrateManager = BitrateManager()
    val streamingStatsMonitor = StreamingStatsMonitor()
    val queue = StreamBlockingQueue(queueCapacity)
    private val jobs = mutableListOf<Job>()

    /** Writes one frame to the server. */
    protected abstract suspend fun writeFrame(frame: ByteArray)

    /** Queues a frame to send; false when the queue is full and the frame is dropped. */
    fun sendFrame(frame: ByteArray): Boolean = queue.offer(frame)

    fun queueUsagePercent(): Int = queue.getTotalSize() * 100 / queue.capacity

    fun start() {
        if (running) return
        running = true
        jobs += scope.launch { bitrateTask() }
        jobs += scope.launch {
            while (isActive && running) {
                val frame = queue.poll()
                if (frame == null) {
                    delay(10)
                    continue
                }
                writeFrame(frame)
                bytesSend.addAndGet(frame.size.toLong())
                bytesSendPerSecond.addAndGet(frame.size.toLong())
            }
        }
    }

    fun stop() {
        running = false
        jobs.forEach { it.cancel() }
        jobs.clear()
        queue.clear()
    }
}
