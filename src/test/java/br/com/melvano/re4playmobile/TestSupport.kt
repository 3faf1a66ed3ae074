package br.com.melvano.re4playmobile

import android.content.Context
import android.os.Looper
import br.com.melvano.re4playmobile.stubs.LicenseServerStandIn
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Idles the main looper until the work that the app hands to its own threads shows. */
fun waitUntil(condition: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in time")
}

/** Waits for the licence requests queued so far: LicenseManager runs them one at a time, in order. */
fun awaitLicenseSync(context: Context) {
    val done = CountDownLatch(1)
    LicenseManager(context).refresh { done.countDown() }
    check(done.await(20, TimeUnit.SECONDS)) { "licence sync timed out" }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts the licence server stand-in with this mobile config and points the app at it. */
fun licenseServer(dir: File, mobileConfig: String): LicenseServerStandIn {
    val file = File(dir, "mobile-config.json").apply { writeText(mobileConfig) }
    return LicenseServerStandIn(file).also { System.setProperty("re4play.api_url", it.url) }
}
