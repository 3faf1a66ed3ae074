/*
 * Launches the app's launcher activity against a served config, then checks the banner and the
 * screen each button opens.
 */
package br.com.melvano.re4playmobile

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun launcherShowsServedFreeBannerAndOpensBothScreens() {
        licenseServer(tmp.root, """{"free_enabled": true, "watermark_text": "SERVIDO"}""").use {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // The manifest's launch intent must name MainActivity, so the test starts the screen
            // the app opens with.
            assertEquals(MainActivity::class.java.name, launch.component!!.className)
            val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            // Lets the licence refresh started by onCreate finish before the banner is read.
            awaitLicenseSync(app)

            assertEquals("👤 MODO GRÁTIS", activity.findViewById<TextView>(R.id.licenseStatus).text.toString())
            assertEquals("SERVIDO", LicenseManager(app).remoteConfig().watermarkText)
            activity.findViewById<Button>(R.id.settingsButton).performClick()
            // nextStartedActivity takes the recorded starts in order, so each click is checked
            // against its own intent.
            assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            activity.findViewById<Button>(R.id.galleryButton).performClick()
            assertEquals(VideoGalleryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
