/*
 * Stand-in for CameraX's core classes (androidx.camera:camera-core), which are not served here; the
 * camera is a device. Only the members that the app calls. Frames come from ProcessCameraProvider's
 * stand-in camera; the torch state is kept in CameraControl.
 */
package androidx.camera.core

import android.media.Image
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

class CameraControl {
    /** What the last enableTorch call asked for. */
    @Volatile var torchEnabled = false
        private set

    fun enableTorch(torch: Boolean) {
        torchEnabled = torch
    }
}

class Camera {
    val cameraControl = CameraControl()
}

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    /** Nothing is drawn here: the stand-in camera has no picture to show. */
    fun setSurfaceProvider(provider: SurfaceProvider) {}

    class Builder {
        fun build() = Preview()
    }
}

class ImageInfo(val rotationDegrees: Int)

class ImageProxy(val image: Image?, val imageInfo: ImageInfo, private val onClose: () -> Unit) {
    fun close() {
        image?.close()
        onClose()
    }
}

class ImageAnalysis private constructor(private val strategy: Int) : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private val busy = AtomicBoolean(false)

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** Hands a frame to the analyzer; with STRATEGY_KEEP_ONLY_LATEST a frame that comes while the last one is open is dropped. */
    internal fun deliver(image: Image) {
        val target = analyzer ?: return
        if (!busy.compareAndSet(false, true) && strategy == STRATEGY_KEEP_ONLY_LATEST) return
        executor?.execute { target.analyze(ImageProxy(image, ImageInfo(0)) { busy.set(false) }) }
    }

    class Builder {
        private var strategy = STRATEGY_KEEP_ONLY_LATEST

        fun setBackpressureStrategy(strategy: Int) = apply { this.strategy = strategy }

        fun build() = ImageAnalysis(strategy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}
