package jp.sydatro.android.util.tutorial

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils

/**
 * ballonId is a view id searched under the given view; animationId is an animation resource id.
 */
data class Animator(
        val ballonId: Int,
        val animationId: Int
) {
    // Returns null when the target view is not found in the given view
    fun animate(context: Context, view: View): Unit? =
        view.findViewById<View?>(ballonId)?.let {
            it.startAnimation(AnimationUtils.loadAnimation(context, animationId))
        }
}
