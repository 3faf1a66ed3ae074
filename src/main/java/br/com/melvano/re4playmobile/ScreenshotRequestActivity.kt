/*
 * Asks the user for screen-capture consent through the system dialog. If consent is granted, the
 * result code and consent intent are passed to OneShotScreenshotService as a foreground-service
 * start. The activity sets no content view and finishes as soon as the dialog returns, whatever
 * the answer.
 */
package br.com.melvano.re4playmobile

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class ScreenshotRequestActivity : AppCompatActivity() {
    /**
     * The Activity Result API requires launchers to be registered before the activity reaches
     * STARTED, hence a field initializer.
     */
    private val projectionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val intent = Intent(this, OneShotScreenshotService::class.java).apply {
                action = OneShotScreenshotService.ACTION
                putExtra("result_code", result.resultCode)
                putExtra("projection_data", result.data)
            }
            // A foreground start is used because media projection must run inside a foreground
            // service on recent Android versions.
            ContextCompat.startForegroundService(this, intent)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        projectionLauncher.launch(manager.createScreenCaptureIntent())
    }
}
