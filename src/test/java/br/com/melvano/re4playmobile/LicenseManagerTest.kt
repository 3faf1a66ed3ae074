package br.com.melvano.re4playmobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val manager = LicenseManager(app)

    private fun refreshNow(): MobileLicenseState {
        val result = ArrayBlockingQueue<MobileLicenseState>(1)
        manager.refresh { result.put(it) }
        // If the callback never comes, poll returns null after 20 seconds and the !! fails the
        // test.
        return result.poll(20, TimeUnit.SECONDS)!!
    }

    private fun activateNow(serial: String, owner: String): Pair<Boolean, String> {
        val result = ArrayBlockingQueue<Pair<Boolean, String>>(1)
        manager.activate(serial, owner) { ok, message, _ -> result.put(ok to message) }
        return result.poll(20, TimeUnit.SECONDS)!!
    }

    @Test
    fun activationChecksInputAndIsRefusedByTheServerWithoutSavingTheKey() {
        licenseServer(tmp.root, "{}").use {
            // The input check answers on the caller's thread, before any request.
            var answer: Pair<Boolean, String>? = null
            manager.activate("ABC", "Ana") { ok, message, _ -> answer = ok to message }
            assertEquals(false to "Informe nome e serial válidos.", answer)
            // A serial of the right shape is still refused when the name has a single character.
            assertEquals(false to "Informe nome e serial válidos.", activateNow("ABCDE-12345", "A"))

            assertEquals(false to "Serial ABCDE-12345 não encontrada.", activateNow(" abcde-12345 ", "Ana"))
            assertEquals("", manager.savedKey())
            assertFalse(manager.localState().isPro)
        }
    }

    @Test
    fun refreshCachesTheServedConfigAndKeepsItWhenTheServerIsGone() {
        licenseServer(
            tmp.root,
            """{"free_limit_minutes": 12, "free_max_resolution": 1000, "watermark_text": "MEU TEXTO",
               "ui": {"background_overlay": 150, "menu_style": "GRID"}, "alert": {"enabled": true, "title": " "}}"""
        ).use {
            val state = refreshNow()
            assertEquals(listOf("free", "👤 MODO GRÁTIS"), listOf(state.mode, state.banner))
            // A served resolution of 1000 comes back as 1080 in maxShortSide, and free mode
            // carries a watermark.
            assertEquals(listOf(12, 1080, true), listOf(state.maxDurationMinutes, state.maxShortSide, state.watermark))
            assertEquals("MEU TEXTO", state.watermarkText)
            val config = manager.remoteConfig()
            // An overlay of 150 is capped at 90, and the menu style is lowercased.
            assertEquals(listOf(90, "grid"), listOf(config.ui.backgroundOverlay, config.ui.menuStyle))
            // A blank title falls back to the default, so the alert equals a default one with only
            // enabled set.
            assertEquals(MobileAlertConfig(enabled = true), config.alert)

            // Rewriting the served file changes what the next refresh sees: with free access off,
            // the state becomes blocked.
            File(tmp.root, "mobile-config.json").writeText("""{"free_enabled": false}""")
            val blocked = refreshNow()
            assertEquals(listOf("blocked", "ACESSO BLOQUEADO", true), listOf(blocked.mode, blocked.banner, blocked.blocked))
        }
        // Outside use the server is closed, and the refresh still gives the blocked state from the
        // cached config.
        assertEquals("ACESSO BLOQUEADO", refreshNow().banner)
        assertFalse(manager.remoteConfig().freeEnabled)
    }

    @Test
    fun expiredTrialFallsBackAndTheTrustedTimeNeverGoesBack() {
        val cache = LocalCacheDb(app)
        cache.put("mobile_access", """{"mode": "trial", "trial_expires_at": "2020-01-01 10:00:00"}""")
        // A trial whose expiry time has passed is read back as free mode.
        assertEquals(listOf("free", false), manager.localState().let { listOf(it.mode, it.trial) })

        // A time seen before, later than the clock now: the clock was set back.
        val seen = Instant.now().plus(10, ChronoUnit.DAYS).toEpochMilli()
        cache.put("highest_seen_time", seen.toString())
        val expires = Instant.now().plus(5, ChronoUnit.DAYS)
        cache.put("mobile_access", """{"mode": "trial", "trial_expires_at": "$expires"}""")
        cache.put("remote_config", """{"free_enabled": false}""")
        val state = manager.localState()
        // The trial is judged against the highest seen time, ten days ahead, so a trial ending in
        // five days has already expired; with free access off, the state is blocked.
        assertEquals(listOf("blocked", false, "ACESSO BLOQUEADO"), listOf(state.mode, state.trial, state.banner))
        // The stored highest seen time is not lowered to the current clock.
        assertEquals(seen.toString(), cache.get("highest_seen_time"))
    }

    @Test
    fun clearSerialKeepsTheCachedConfigAndAccess() {
        licenseServer(tmp.root, """{"free_limit_minutes": 9}""").use { refreshNow() }
        app.getSharedPreferences("re4play_mobile_license", 0).edit().putString("key", "ABCDE-12345").putString("owner", "Ana").commit()
        LocalCacheDb(app).put("payload", "x")
        manager.clearSerial()
        // clearSerial empties the saved key and owner and deletes the cached payload row, but
        // keeps the remote config and the access entry.
        assertEquals(listOf("", ""), listOf(manager.savedKey(), manager.savedOwner()))
        assertEquals(null, LocalCacheDb(app).get("payload"))
        assertEquals(9, manager.remoteConfig().freeLimitMinutes)
        assertTrue(LocalCacheDb(app).get("mobile_access")!!.contains("free"))
        assertEquals(9, manager.localState().maxDurationMinutes)
    }
}
