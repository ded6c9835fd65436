/*
 * Sets the gaps around each photo grid cell: the item's layout position picks its left, top and
 * right offsets from PhotoGridCalculator.
 */
package jp.sydatro.android.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.util.album.PhotoGridCalculator

/** 写真グリッドダイアログの余白 */
class PhotoGridDecoration(private val calculator: PhotoGridCalculator) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        // The bottom offset takes no position, so every row gets the same bottom gap.
        outRect.set(
            calculator.calcLeftOffset(position),
            calculator.calcTopOffset(position),
            calculator.calcRightOffset(position),
            calculator.calcBottomOffset()
        )
    }
}
