/*
 * Runs the camera for one QR scan and returns the first decoded text to the caller. The camera
 * provider reaches this activity through a callback and is kept so the flash button can switch the
 * torch. A flag stops a second result from being delivered.
 */
package com.valdania.wallet.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.lifecycle.ProcessCameraProvider
import com.valdania.wallet.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Scans a QR code with the camera and returns its text with RESULT_OK in the "address" extra.
 */
class ScanQRActivity : AppCompatActivity() {

    private lateinit var cameraExecutor: ExecutorService
    /**
     * Null until the camera binds. Until then enableTorch does nothing, though isFlashOn still
     * flips on each press.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var isFlashOn = false
    /**
     * The analyzer can report several codes per frame and more frames before finish takes effect,
     * so only the first text becomes the result.
     */
    private var hasScanned = false

    /**
     * Created while the activity is constructed, because registerForActivityResult must be called
     * before the activity is started.
     */
    private val requestPermissionLauncher = cameraPermissionLauncher { startCamera() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr)
        cameraExecutor = Executors.newSingleThreadExecutor()

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<ImageButton>(R.id.btnFlash).setOnClickListener {
            isFlashOn = !isFlashOn
            enableTorch(cameraProvider, isFlashOn)
        }

        startCameraOrAsk(requestPermissionLauncher) { startCamera() }
    }

    private fun startCamera() {
        startQrCamera(findViewById(R.id.previewView), cameraExecutor, { cameraProvider = it }, ::onQRScanned)
    }

    private fun onQRScanned(raw: String) {
        if (hasScanned) return
        hasScanned = true
        // The raw value is trimmed, so whitespace around the scanned text never reaches the
        // caller.
        setResult(Activity.RESULT_OK, Intent().putExtra("address", raw.trim()))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the single analysis thread once the activity is gone.
        cameraExecutor.shutdown()
    }
}
