/*
 * Stand-in for ML Kit's Barcode (see BarcodeScanning.kt): the decoded text of one code.
 */
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
