package com.valdania.wallet

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.valdania.wallet.TestSupport.app
import com.valdania.wallet.TestSupport.waitFor
import com.valdania.wallet.stubs.AndroidKeyStoreStub
import com.valdania.wallet.ui.MainActivity
import com.valdania.wallet.ui.ReceiveActivity
import com.valdania.wallet.ui.ScanQRActivity
import com.valdania.wallet.ui.SendActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Receive, the QR scanner and its flash, through the camera and barcode stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ScanReceiveTest {
    /**
     * Installs the stub keystore once, before any test instance stores a wallet.
     */
    companion object {
        @JvmStatic @BeforeClass
        fun keystore() = AndroidKeyStoreStub.install()
    }

    /**
     * The receive screen shows this stored wallet's address, and the send and main screens need a
     * wallet to load.
     */
    private val me = TestSupport.storeWallet()
    /**
     * Started anew for each test by the field initialiser and stopped in coverCamera.
     */
    private val node = TestSupport.startNode() // the send and main screens ask it for the balance

    @Before
    fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    @After
    fun coverCamera() {
        // Without this, a scanner in a later test would go on decoding this test's image.
        System.clearProperty("rmoz.camera.image")
        node.stop()
    }

    @Test
    fun `scanning an address from the send screen fills the address field`() {
        val send = Robolectric.buildActivity(SendActivity::class.java).setup().get()
        send.findViewById<View>(R.id.btnScanQR).performClick()
        val launch = shadowOf(send).nextStartedActivityForResult
        assertEquals(ScanQRActivity::class.java.name, launch.intent.component!!.className)
        TestSupport.showToCamera("RMZ1Q9QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ")
        val scan = Robolectric.buildActivity(ScanQRActivity::class.java, launch.intent).setup().get()
        // The scanner finishes itself once it has decoded a frame, so its finishing is the signal
        // that a scan happened.
        waitFor(what = "a scan") { scan.isFinishing }
        // Passes the scanner's result code and data back to the send screen as the platform would,
        // and that fills the address field.
        shadowOf(send).receiveResult(launch.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("RMZ1Q9QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ", send.findViewById<EditText>(R.id.etAddress).text.toString())
    }

    @Test
    fun `the main screen's scan button opens the scanner, which returns RESULT_OK`() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnScan).performClick()
        val launch = shadowOf(main).nextStartedActivityForResult
        // Any text is returned, not only an address; the main screen's scanner does no address
        // check.
        TestSupport.showToCamera("hello")
        val scan = Robolectric.buildActivity(ScanQRActivity::class.java, launch.intent).setup().get()
        waitFor(what = "a scan") { scan.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        // The decoded text comes back in the "address" extra.
        assertEquals("hello", shadowOf(scan).resultIntent.getStringExtra("address"))
    }

    @Test
    fun `the flash button switches the camera's torch on and off`() {
        val scan = Robolectric.buildActivity(ScanQRActivity::class.java).setup().get()
        // Binds the back camera to get the CameraControl whose torch state the flash button sets.
        val camera = ProcessCameraProvider.getInstance(scan).get().bindToLifecycle(scan, androidx.camera.core.CameraSelector.DEFAULT_BACK_CAMERA)
        scan.findViewById<View>(R.id.btnFlash).performClick()
        // Each press flips the torch, so two presses leave it off again.
        assertTrue(camera.cameraControl.torchEnabled)
        scan.findViewById<View>(R.id.btnFlash).performClick()
        assertFalse(camera.cameraControl.torchEnabled)
    }

    @Test
    fun `without the camera permission the scanner says so and closes`() {
        // Overrides the grant made in grantCamera for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(ScanQRActivity::class.java).setup().get()
        // The scanner asks for the permission when it starts; the test answers that request
        // itself.
        val request = shadowOf(scan).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED, so the scanner takes the refusal path.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(scan.getString(R.string.camera_permission_required), ShadowToast.getTextOfLatestToast())
        assertTrue(scan.isFinishing)
    }

    @Test
    fun `the receive screen shows the address and a QR code of it, and copies it`() {
        val receive = Robolectric.buildActivity(ReceiveActivity::class.java).setup().get()
        assertEquals(me.addressRmz, receive.findViewById<TextView>(R.id.tvAddress).text.toString())
        val bitmap = (receive.findViewById<ImageView>(R.id.ivQRCode).drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB values row by row; a stride equal to the width packs the rows with
        // no gaps.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Decoding the shown bitmap with ZXing checks that the QR code holds exactly the address,
        // not just that some image is shown.
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals(me.addressRmz, decoded)

        receive.findViewById<View>(R.id.btnCopy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(me.addressRmz, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(receive.getString(R.string.address_copied), ShadowToast.getTextOfLatestToast())
    }
}
