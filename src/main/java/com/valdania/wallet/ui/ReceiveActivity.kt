/*
 * Displays the stored RMOZ address as text and as a 512-pixel QR code, with buttons to go back,
 * copy the address to the clipboard and share it through the system chooser.
 */
package com.valdania.wallet.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp

/**
 * Shows the wallet's address as text and as a QR code, to copy or share.
 */
class ReceiveActivity : AppCompatActivity() {

    /**
     * Lazy because an activity's application is not yet attached while its properties are being
     * initialised; the first access happens in onCreate.
     */
    private val app by lazy { application as RMOZWalletApp }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive)

        // A missing address becomes the empty string. The text then shows nothing, no QR code is
        // drawn, and copy and share still act on the empty string.
        val address = app.preferences.addressRmz ?: ""
        findViewById<TextView>(R.id.tvAddress).text = address
        // The emptiness check keeps the empty string from reaching QRCodeWriter, which refuses
        // empty contents.
        if (address.isNotEmpty()) findViewById<ImageView>(R.id.ivQRCode).setImageBitmap(qrBitmap(address, 512))

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnCopy).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // "RMOZ Address" is the clip's label, not the pasted text; only address is pasted.
            clipboard.setPrimaryClip(ClipData.newPlainText("RMOZ Address", address))
            Toast.makeText(this, R.string.address_copied, Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.btnShare).setOnClickListener {
            val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, address)
            startActivity(Intent.createChooser(share, getString(R.string.share_address)))
        }
    }

    private fun qrBitmap(text: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // BitMatrix is indexed by [x, y] while the pixel array is row-major, so index it maps to
        // column it % size and row it / size; with size 512, index 513 reads x 1, y 1.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
