/*
 * Draws a translucent mask over everything except a centred square and strokes the square's
 * outline, recomputing the geometry from the current size on each draw.
 */
package com.valdania.wallet.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.valdania.wallet.R

/**
 * Dims the camera preview around the central scanning square and outlines the square.
 */
class ScanOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val dim = Paint().apply { color = context.getColor(R.color.scanner_background) }
    /**
     * Anti-aliased stroke only, so the square's interior stays transparent and the preview shows
     * through.
     */
    private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.rmoz_green)
        style = Paint.Style.STROKE
        // 4 dp converted to pixels, e.g. 12 px at density 3.
        strokeWidth = 4 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The square is 70% of the shorter side, centred.
        val side = minOf(width, height) * 0.7f
        // For a 1080 by 1920 view, side is 756, giving the square left 162, top 582, right 918 and
        // bottom 1338.
        val square = RectF((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        canvas.drawRect(0f, 0f, width.toFloat(), square.top, dim)
        canvas.drawRect(0f, square.bottom, width.toFloat(), height.toFloat(), dim)
        // The side bands span only square.top to square.bottom, so no band overlaps another and
        // the dim colour is never painted twice.
        canvas.drawRect(0f, square.top, square.left, square.bottom, dim)
        canvas.drawRect(square.right, square.top, width.toFloat(), square.bottom, dim)
        canvas.drawRect(square, frame)
    }
}
