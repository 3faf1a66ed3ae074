// Stand-in for the streaming library's StreamBlockingQueue (com.pedro.common), which no registry
// reached here serves: the frames waiting to be sent, with the size that BitrateTask.kt reads.
package com.pedro.common

import java.util.concurrent.ArrayBlockingQueue

class StreamBlockingQueue(val capacity: Int) {
    private val frames = ArrayBlockingQueue<ByteArray>(capacity)

    fun offer(frame: ByteArray): Boolean = frames.offer(frame)

    fun poll(): ByteArray? = frames.poll()

    fun clear() = frames.clear()

    /** Frames waiting to be sent. */
    fun getTotalSize(): Int = frames.size
}
