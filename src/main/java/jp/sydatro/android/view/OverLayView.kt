/*
 * Inflates the layout from layoutId without a root, then attaches that view to the given parent or
 * detaches it from the parent.
 */
package jp.sydatro.android.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

abstract class OverLayView(
        val activity: Activity,
        val parent: ViewGroup,
        val layoutId: Int) {

    private val inflater: LayoutInflater = activity.layoutInflater
    val view: View = inflater.inflate(layoutId, null, false)

    // Adds the view only if the parent doesn't hold it yet
    internal fun show() {
        // A FrameLayout appends the view on top, and a LinearLayout inserts it first. Any other
        // parent type leaves the view unattached.
        if ((0..parent.childCount).all { parent.getChildAt(it) != view }) {
            (parent as? FrameLayout)?.addView(view)
            (parent as? LinearLayout)?.addView(view, 0)
        }
    }


    fun remove() = parent.removeView(view)
}
