/*
 * Runs the real app start under Robolectric, on a 411 by 891 dp screen at xxhdpi (1233 by 2673
 * px). Before MainActivity starts, it points the app at a node and optionally imports a start key.
 * When a wallet is stored, it waits for the balance and history to load, then for layout to
 * settle. It then prints the texts of every visible TextView and saves a PNG of the window.
 */
package com.valdania.wallet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdania.wallet.TestSupport.app
import com.valdania.wallet.crypto.RmozCrypto
import com.valdania.wallet.stubs.AndroidKeyStoreStub
import com.valdania.wallet.ui.MainActivity
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): RMOZWalletApp and MainActivity under Robolectric, pointed at the node given by
 * -Drmoz.node.url / -Drmoz.node.port (and -Drmoz.explorer.url) through the app's own settings.
 * With -Drmoz.start.key the key is imported first. Prints the main screen's texts and writes a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    companion object {
        /**
         * Runs once before the test, so the Android keystore is available before the app stores or
         * reads a wallet.
         */
        @JvmStatic @BeforeClass
        fun keystore() = AndroidKeyStoreStub.install()
    }

    @Test
    fun start() {
        val url = System.getProperty("rmoz.node.url", "http://127.0.0.1")
        // A non-numeric rmoz.node.port fails here with a NumberFormatException.
        val port = System.getProperty("rmoz.node.port", "8081").toInt()
        TestSupport.pointAt(port, url, System.getProperty("rmoz.explorer.url", "$url:$port"))
        // If importWallet returns null, the !! fails the test before the activity starts.
        System.getProperty("rmoz.start.key")?.let { app.preferences.saveWallet(RmozCrypto.importWallet(it)!!) }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val balance = main.findViewById<TextView>(R.id.tvBalance)
        val history = main.findViewById<RecyclerView>(R.id.rvTransactions)
        val noHistory = main.findViewById<View>(R.id.tvNoTransactions)
        // Without a stored wallet there is nothing to load, so only the layout wait below applies.
        if (app.preferences.hasWallet()) TestSupport.waitFor(what = "the balance and history") {
            // && binds tighter than ||, and "-- SAR" alone ends the wait. Any other " SAR" balance
            // also needs either history rows or a visible empty-history label.
            balance.text == "-- SAR" || balance.text.endsWith(" SAR") && (history.adapter!!.itemCount > 0 || noHistory.isShown)
        }
        val screen = main.window.decorView
        // Drawing while a layout is still pending could capture stale sizes, so the screenshot
        // waits until the decor view requests none.
        TestSupport.waitFor(what = "the last layout") { !screen.isLayoutRequested }

        println("MAIN SCREEN (node $url:$port):")
        fun texts(view: View) {
            // An invisible or gone view is skipped together with all of its children.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
            if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it)) }
        }
        texts(screen)

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The relative path is resolved against the working directory, and mkdirs creates
        // target/screenshots if it does not exist.
        val file = File("target/screenshots/main.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${file.absolutePath} ${screen.width}x${screen.height}")
    }
}
