/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served here;
 * the camera is a device). Its one back camera films the image file named by the system property
 * "rmoz.camera.image": while an ImageAnalysis is bound, a frame of it (the file read anew each
 * time, as luminance) goes to the analyzer every 100 ms, until unbindAll or the owner is destroyed.
 */
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.ImageFormat
import android.media.Image
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class ProcessCameraProvider private constructor() {
    private val camera = Camera()

    @Volatile private var bound: ImageAnalysis? = null

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        val analysis = useCases.filterIsInstance<ImageAnalysis>().firstOrNull() ?: return camera
        bound = analysis
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && bound === analysis) bound = null
        })
        thread(isDaemon = true, name = "camera") {
            try {
                while (bound === analysis) {
                    frame()?.let { analysis.deliver(it) }
                    Thread.sleep(100)
                }
            } catch (e: Exception) {
                bound = null // the analyzer's executor is shut down
            }
        }
        return camera
    }

    fun unbindAll() {
        bound = null
    }

    private fun frame(): Image? {
        val file = System.getProperty("rmoz.camera.image")?.let(::File)?.takeIf { it.isFile } ?: return null
        val picture = ImageIO.read(file) ?: return null
        val (width, height) = picture.width to picture.height
        val luminance = ByteArray(width * height)
        for (y in 0 until height) for (x in 0 until width) {
            val rgb = picture.getRGB(x, y)
            luminance[y * width + x] = (((rgb shr 16 and 0xFF) * 299 + (rgb shr 8 and 0xFF) * 587 + (rgb and 0xFF) * 114) / 1000).toByte()
        }
        return FrameImage(width, height, luminance)
    }

    /** A YUV_420_888 frame that holds just its luminance plane. */
    private class FrameImage(private val w: Int, private val h: Int, private val luminance: ByteArray) : Image() {
        private val timestamp = System.nanoTime()

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = timestamp
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun close() {}
        override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
            override fun getRowStride() = w
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance).asReadOnlyBuffer()
        })
    }

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
