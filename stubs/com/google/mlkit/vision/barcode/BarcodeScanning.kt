/*
 * Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning is served, but runs only
 * as Android native code): the members the app calls, handing the decoding on to ZXing, which lists
 * every QR code in the frame, as ML Kit does. The Task is the served play-services-tasks one.
 */
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader

class BarcodeScannerOptions private constructor(internal val formats: Set<Int>) {
    class Builder {
        private var formats = emptySet<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = setOf(format, *moreFormats.toTypedArray()) }

        fun build() = BarcodeScannerOptions(formats)
    }
}

interface BarcodeScanner {
    fun process(image: InputImage): Task<List<Barcode>>
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = object : BarcodeScanner {
        override fun process(image: InputImage): Task<List<Barcode>> {
            if (Barcode.FORMAT_QR_CODE !in options.formats) return Tasks.forResult(emptyList())
            val source = PlanarYUVLuminanceSource(
                image.luminance, image.rowStride, image.height, 0, 0, image.width, image.height, false
            )
            return try {
                Tasks.forResult(QRCodeMultiReader().decodeMultiple(BinaryBitmap(HybridBinarizer(source))).map { Barcode(it.text) })
            } catch (e: NotFoundException) {
                Tasks.forResult(emptyList())
            } catch (e: Exception) {
                Tasks.forException(e)
            }
        }
    }
}
