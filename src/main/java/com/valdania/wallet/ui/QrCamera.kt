package com.valdania.wallet.ui

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.valdania.wallet.R
import java.util.concurrent.ExecutorService
import timber.log.Timber

// The camera parts that the scanning screens (DAppConnectActivity, ScanQRActivity) share.

/**
 * Registers the camera permission request: granted runs [onGranted]; refused shows
 * camera_permission_required and closes the screen. Call it while the activity is constructed.
 */
internal fun AppCompatActivity.cameraPermissionLauncher(onGranted: () -> Unit) = registerForActivityResult(
    ActivityResultContracts.RequestPermission()
) { isGranted ->
    if (isGranted) {
        onGranted()
    } else {
        Toast.makeText(this, R.string.camera_permission_required, Toast.LENGTH_LONG).show()
        finish()
    }
}

/** Runs [startCamera] when the camera permission is held, and otherwise asks for it through [launcher]. */
internal fun AppCompatActivity.startCameraOrAsk(launcher: ActivityResultLauncher<String>, startCamera: () -> Unit) {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        startCamera()
    } else {
        launcher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Binds the back camera, with a preview and a QR analyzer, to this activity's lifecycle.
 * [onBound] gets the provider; each decoded text goes to [onQRScanned] on the main thread.
 */
internal fun AppCompatActivity.startQrCamera(
    previewView: PreviewView,
    cameraExecutor: ExecutorService,
    onBound: (ProcessCameraProvider) -> Unit,
    onQRScanned: (String) -> Unit
) {
    val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
    cameraProviderFuture.addListener({
        val cameraProvider = cameraProviderFuture.get()
        onBound(cameraProvider)
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(previewView.surfaceProvider)
        }
        val barcodeScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        )
        val imageAnalysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        imageAnalysis.setAnalyzer(cameraExecutor) { imageProxy ->
            analyzeBarcodeProxy(imageProxy, barcodeScanner, onQRScanned)
        }

        try {
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis
            )
        } catch (e: Exception) {
            Timber.e(e, "Camera bind failed")
        }
    }, ContextCompat.getMainExecutor(this))
}

private fun AppCompatActivity.analyzeBarcodeProxy(
    imageProxy: ImageProxy,
    scanner: BarcodeScanner,
    onQRScanned: (String) -> Unit
) {
    val mediaImage = imageProxy.image
    if (mediaImage == null) {
        imageProxy.close()
        return
    }
    val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
    scanner.process(image)
        .addOnSuccessListener { barcodes ->
            for (barcode in barcodes) {
                barcode.rawValue?.let { rawValue ->
                    runOnUiThread { onQRScanned(rawValue) }
                }
            }
        }
        .addOnCompleteListener { imageProxy.close() }
}

/** Switches the back camera's torch; a camera without one is left as it is. */
internal fun AppCompatActivity.enableTorch(cameraProvider: ProcessCameraProvider?, on: Boolean) {
    cameraProvider?.let { provider ->
        try {
            val camera = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA)
            camera.cameraControl.enableTorch(on)
        } catch (e: Exception) { /* no flash */ }
    }
}
