/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:barcode-scanning is served, but runs only as
 * Android native code): keeps the luminance plane of a camera frame for the scanner stand-in.
 */
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(
    internal val width: Int,
    internal val height: Int,
    internal val rowStride: Int,
    internal val luminance: ByteArray,
) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer.duplicate()
            val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
            return InputImage(image.width, image.height, plane.rowStride, bytes)
        }
    }
}
