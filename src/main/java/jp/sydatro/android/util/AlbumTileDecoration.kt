/*
 * Spaces the album tiles: each tile gets left and top offsets from AlbumTileCalculator for its
 * layout position and no right or bottom offset, so the gap between tiles comes from the left and
 * top of the following ones.
 */
package jp.sydatro.android.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.util.album.AlbumTileCalculator

/** アルバムのタイル表示の余白 */
class AlbumTileDecoration(private val calculator: AlbumTileCalculator) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        outRect.set(calculator.calcLeftOffset(position), calculator.calcTopOffset(position), 0, 0)
    }
}
