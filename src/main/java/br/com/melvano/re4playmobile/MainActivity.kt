package br.com.melvano.re4playmobile

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher screen: the licence banner, refreshed from the licence server, and the ways into
 * the settings and the gallery.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val status = findViewById<TextView>(R.id.licenseStatus)
        val licenseManager = LicenseManager(this)
        status.text = licenseManager.localState().banner
        licenseManager.refresh { state -> runOnUiThread { status.text = state.banner } }
        findViewById<Button>(R.id.settingsButton).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        findViewById<Button>(R.id.galleryButton).setOnClickListener {
            startActivity(Intent(this, VideoGalleryActivity::class.java))
        }
    }
}
