/*
 * Animates a view's height in step with the interpolated time; for example, start 100 and add 50
 * give 125 at time 0.5, and a negative add shrinks the view.
 */
package jp.sydatro.android.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ResizeAnimation(
        val view: View,
        private val addHeight: Int,
        private val startHeight: Int
) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        view.layoutParams.height = (startHeight + addHeight * interpolatedTime).toInt()
        view.requestLayout()
    }
}
