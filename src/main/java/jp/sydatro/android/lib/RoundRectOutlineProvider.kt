/*
 * Gives a view a rounded-rectangle outline of the given radius covering its full size, and clips
 * the view's drawing to that outline.
 */
package jp.sydatro.android.lib

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundRectOutlineProvider(val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        view?.let { v ->
            outline?.setRoundRect(0, 0, v.width, v.height, radius)
            v.clipToOutline = true
        }
    }
}
