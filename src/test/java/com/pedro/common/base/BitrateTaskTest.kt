/*
 * Runs BaseSender's bitrate task on a test dispatcher, so virtual time moves in exact one-second
 * steps. It checks the stats the task reports each second, that a listener which throws does not
 * end the task, and that stop ends it.
 */
package com.pedro.common.base

import com.pedro.common.StreamingStats
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BitrateTaskTest {
    @Test
    fun reportsEachSecondsBytesSurvivesAFailingListenerAndEndsOnStop() = runTest {
        val written = mutableListOf<Int>()
        val sender = object : BaseSender(StandardTestDispatcher(testScheduler)) {
            override suspend fun writeFrame(frame: ByteArray) {
                written += frame.size
            }
        }
        val reports = mutableListOf<StreamingStats>()
        var calls = 0
        sender.streamingStatsMonitor.listener = {
            calls++
            if (calls == 1) throw IllegalStateException("listener failed")
            reports += it
        }
        sender.sendFrame(ByteArray(1000))
        sender.sendFrame(ByteArray(1000))
        sender.start()
        runCurrent()
        // The two 1000-byte frames were written at the first runCurrent, so this pass sees 16000
        // bits: 0.3 × 16000 + 0.7 × 0 = 4800.
        advanceTimeBy(1000)
        runCurrent()
        // 500 bytes written in the next second are 4000 bits: 0.3 × 4000 + 0.7 × 4800 = 4560, and
        // the total becomes 2500 bytes.
        sender.sendFrame(ByteArray(500))
        advanceTimeBy(1000)
        runCurrent()
        sender.stop()
        // Five more virtual seconds after stop must bring no further report, which the count of 3
        // listener calls checks.
        advanceTimeBy(5000)
        runCurrent()

        // The first pass, at the start, measured 0 bits and its report went to the failing
        // listener. Each later bitrate is 0.3 of that second's bits plus 0.7 of the one before.
        assertEquals(listOf(StreamingStats(0, 2000, 2000, 4800, 0), StreamingStats(0, 500, 2500, 4560, 0)), reports)
        assertEquals(listOf(1000, 1000, 500), written)
        assertEquals(3, calls)
    }
}
