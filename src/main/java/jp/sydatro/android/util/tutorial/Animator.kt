package jp.sydatro.android.util.tutorial

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils

/**
 * target is a view id searched under the given view; anim is an animation resource id.
 */
data class Animator(
        val target: Int,
        val anim: Int
) {
    // Returns null when the target view is not found in the given view
    fun animate(context: Context, view: View): Unit? =
        view.findViewById<View?>(target)?.let {
            it.startAnimation(AnimationUtils.loadAnimation(context, anim))
        }
}
