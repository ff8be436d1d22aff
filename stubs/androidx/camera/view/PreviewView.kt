/*
 * Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served here): a plain
 * FrameLayout that hands out a surface provider and draws no camera picture.
 */
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val surfaceProvider = object : Preview.SurfaceProvider {}
}
