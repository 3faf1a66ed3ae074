package br.com.melvano.re4playmobile

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.melvano.re4playmobile.stubs.LicenseServerStandIn
import br.com.melvano.re4playmobile.stubs.MediaStoreStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The start (not a test; run it with -Dtest=AppHost): launches the app from its manifest in its
 * host, Robolectric, with the licence server stand-in on loopback serving stubs/mobile-config.json
 * and the media store stand-in registered, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        LicenseServerStandIn(File("stubs/mobile-config.json")).use { server ->
            System.setProperty("re4play.api_url", server.url)
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(launch.component!!.className) as Class<out android.app.Activity>
            val activity = Robolectric.buildActivity(screen, launch).setup().get()
            awaitLicenseSync(app)
            println("=== ${app.getString(R.string.app_name)}: ${screen.simpleName} ===")
            printTexts(activity.window.decorView)
        }
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.visibility == View.VISIBLE) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
