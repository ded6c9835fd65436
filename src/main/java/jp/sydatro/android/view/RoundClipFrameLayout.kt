/*
 * Clips its children to a rounded rectangle: setCornerRadius stores the radius and asks for a
 * redraw, and each dispatchDraw rebuilds the clip path from the current size before drawing the
 * children.
 */
package jp.sydatro.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout that clips its children to a rounded rectangle (radius in pixels).
 */
class RoundClipFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var cornerRadius = 0f
    private val clipPath = Path()

    fun setCornerRadius(radius: Int) {
        cornerRadius = radius.toFloat()
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        clipPath.reset()
        clipPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        // Restoring to this count ends the clip, so drawing after the children isn't clipped.
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(count)
    }
}
