/*
 * Opens SettingsActivity for a free user whose served maximum resolution is 480, then checks which
 * spinner entries are locked and what a save stores.
 */
package br.com.melvano.re4playmobile

import android.content.Context
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun freeUserGetsProEntriesLockedAndSavesOnlyAllowedPicks() {
        val app = RuntimeEnvironment.getApplication()
        // The server is needed only for the first sync, which caches the config the activity
        // reads.
        licenseServer(tmp.root, """{"free_max_resolution": 480}""").use { awaitLicenseSync(app) }
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        val resolution = activity.findViewById<Spinner>(R.id.resolutionSpinner)
        val fps = activity.findViewById<Spinner>(R.id.fpsSpinner)
        val quality = activity.findViewById<Spinner>(R.id.qualitySpinner)
        // Lists the adapter's isEnabled flags in entry order.
        fun enabled(spinner: Spinner) = (spinner.adapter as ArrayAdapter<*>).let { a -> (0 until a.count).map { a.isEnabled(it) } }
        // With a 480 limit, the first two resolutions stay enabled, along with only the first FPS
        // entry and the first two quality entries.
        assertEquals(listOf(true, true, false, false, false, false), enabled(resolution))
        assertEquals(listOf(true, false, false, false), enabled(fps))
        assertEquals(listOf(true, true, false, false), enabled(quality))

        val save = activity.findViewById<Button>(R.id.saveSettingsButton)
        quality.setSelection(2)
        // Picking a locked quality blocks the save with a toast; the activity stays open and
        // nothing is written.
        save.performClick()
        assertEquals("Opção disponível no PRO", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(app.getSharedPreferences("re4play_mobile_settings", Context.MODE_PRIVATE).contains("quality"))

        resolution.setSelection(0)
        quality.setSelection(0)
        activity.findViewById<Switch>(R.id.micSwitch).isChecked = false
        save.performClick()
        // An allowed pick saves 360 px, 30 FPS, Econômica and no microphone, then closes the
        // screen.
        assertEquals(CaptureSettings(360, 30, "Econômica", false), SettingsStore(app).load())
        assertTrue(activity.isFinishing)
    }
}
