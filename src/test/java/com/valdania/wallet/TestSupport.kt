package com.valdania.wallet

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.data.model.Wallet
import com.valdania.wallet.stubs.RmozNodeStub
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the tests: the running app, the node stand-in, waiting, QR images. */
object TestSupport {
    /** A fixed key, so that the node can fund its address before the app starts. */
    const val KEY = "4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d"
    val wallet: Wallet get() = RmozCrypto.importWallet(KEY)!!

    /** A second key: the secret key of RFC 8032's Ed25519 test 1. */
    const val OTHER_KEY = "9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60"

    val app: RMOZWalletApp get() = RuntimeEnvironment.getApplication() as RMOZWalletApp

    /** Stores the fixed wallet, as an import does. */
    fun storeWallet(): Wallet = wallet.also { app.preferences.saveWallet(it) }

    /** Starts a node stand-in on a free port and points the app's settings at it. */
    fun startNode(funds: Map<String, Long> = emptyMap(), assets: File? = null): RmozNodeStub =
        RmozNodeStub(0, funds, assets).start().also { pointAt(it.port) }

    /** Points the app's node and explorer settings at [url]:[port] (the explorer at [explorer]). */
    fun pointAt(port: Int, url: String = "http://127.0.0.1", explorer: String = "$url:$port") {
        app.updateApiConfig(url, port.toString())
        app.preferences.saveExplorerUrl(explorer)
    }

    /** Runs the main looper (its clock too) until [done] holds, for at most [seconds]. */
    fun waitFor(seconds: Long = 10, what: String = "condition", done: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Presses a dialog's positive button; the dialog hands the click on through its handler. */
    fun confirm(dialog: AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays a list out, so that its rows exist. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 2000)
    }

    /** Writes a PNG of a QR code of [text], and points the camera stand-in at it. */
    fun showToCamera(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 400) for (x in 0 until 400) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val tmp = File.createTempFile("rmoz-qr", ".png")
        ImageIO.write(image, "png", tmp)
        val file = File(tmp.parentFile, "rmoz-camera-${ProcessHandle.current().pid()}.png")
        tmp.renameTo(file)
        System.setProperty("rmoz.camera.image", file.path)
    }
}
