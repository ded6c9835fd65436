/*
 * Backs a photo picker list that mixes photo rows and month bar rows, with one layout per item
 * type. Each bound holder gets a callback that checks the maxPhotoNumber cap before flipping an
 * item's selected flag. A refused pick unchecks the clicked button and calls overMaxPhoto. An
 * accepted pick rebinds every row and then calls updateCount.
 */
package jp.sydatro.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.struct.SelectableItem
import jp.sydatro.android.struct.SelectablePhoto
import jp.sydatro.android.struct.getPhotoByMonth
import jp.sydatro.android.viewholder.AlbumSelectionMonthBarViewHolder
import jp.sydatro.android.viewholder.AlbumSelectionPhotoViewHolder
import jp.sydatro.android.viewholder.AlbumSelectionViewHolder

class AlbumSelectionAdapter(
    var items: List<SelectableItem>,
    val updateCount: () -> Unit = {},
    val maxPhotoNumber: Int = 1,
    val overMaxPhoto: () -> Unit = {}
) : RecyclerView.Adapter<AlbumSelectionViewHolder>() {

    // This is recomputed from items on every read, and selected month bars are skipped, so only
    // photo ids count toward the cap.
    internal val selectedIds
        get() = items.filter { it.selected && it is SelectablePhoto }.map { (it as SelectablePhoto).id }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumSelectionViewHolder {
        return if (viewType == SelectableItem.TYPE_PHOTO) {
            AlbumSelectionPhotoViewHolder(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.view_album_selection_item, parent, false))
        } else {
            AlbumSelectionMonthBarViewHolder(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.view_album_selection_month_bar, parent, false))
        }
    }

    override fun onBindViewHolder(holder: AlbumSelectionViewHolder, position: Int) {
        holder.bind(items, position) { v, updater ->
            if (maxPhotoNumber != 0 && !items[position].selected) {
                // Selecting a month bar adds each unselected photo that getPhotoByMonth returns
                // for it. For example, with a cap of 10, 8 photos selected and 3 unselected in
                // that month, 8 + 3 = 11 > 10, so the pick is refused.
                val selectingItemNum = if (holder is AlbumSelectionMonthBarViewHolder) items.getPhotoByMonth(position).filter { !it.selected }.size else 1
                if ((selectedIds.size + selectingItemNum) > maxPhotoNumber) {
                    (v as? CompoundButton)?.isChecked = false
                    overMaxPhoto()
                    return@bind null
                }
            }
            updater()
            toggle(position)
        }
    }

    private fun toggle(position: Int) {
        // The flag is flipped on the existing item objects, so the new list holds the same
        // objects; notifyDataSetChanged then rebinds every row before updateCount runs.
        items = items.mapIndexed { i, item ->
            if (i == position) {
                item.selected = !item.selected
            }
            item
        }
        notifyDataSetChanged()
        updateCount()
    }
}
