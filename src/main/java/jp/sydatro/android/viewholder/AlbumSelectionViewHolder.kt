/*
 * Base type for album selection rows: each subclass binds itself from the whole item list plus its
 * position and reports taps through onClick.
 */
package jp.sydatro.android.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.struct.SelectableItem

abstract class AlbumSelectionViewHolder(item: View) :
    RecyclerView.ViewHolder(item) {

    abstract fun bind(
            items: List<SelectableItem>,
            position: Int,
            onClick: (View, () -> Unit) -> Unit?
    )
}
