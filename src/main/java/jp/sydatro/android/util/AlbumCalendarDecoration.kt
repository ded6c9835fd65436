/*
 * Sets the spacing around each cell of the album calendar by asking AlbumCalendarCalculator for
 * the offsets at the view's layout position.
 */
package jp.sydatro.android.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.util.album.AlbumCalendarCalculator

/** アルバムのカレンダー表示の余白 */
class AlbumCalendarDecoration(private val calculator: AlbumCalendarCalculator) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Left and bottom use the same base offset for every cell, while top and right depend on
        // the position.
        val position = parent.getChildLayoutPosition(view)
        outRect.set(
            calculator.calcBaseOffset(),
            calculator.calcTopOffset(position),
            calculator.calcRightOffset(position),
            calculator.calcBaseOffset()
        )
    }
}
