/*
 * Supplies rows for a drag-sortable list of stamp groups, one row per entry of stampGroups. Each
 * row is inflated from the stamp setting layout, and each bind hands the holder the group, the
 * current isEditMode flag, the shared itemTouchHelper and the event listener.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import jp.sydatro.android.R
import jp.sydatro.android.model.StampGroup

/**
 * スタンプカテゴリ一覧アダプター
 */
internal class StampSettingListAdapter(
        val context: Context,
        private val stampGroups: MutableList<StampGroup>,
        var isEditMode: Boolean = false,
        private val itemTouchHelper: ItemTouchHelper,
        private val eventListener: StampSettingEventListener
) : DragSortAdapter<StampGroup, StampSettingViewHolder>(stampGroups, itemTouchHelper) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): StampSettingViewHolder {
        val view = inflater.inflate(R.layout.row_stamp_setting, parent, false)
        return StampSettingViewHolder(context, view)
    }

    override fun getItemCount(): Int {
        // The same list instance is passed to DragSortAdapter, so the count and each bind read
        // whatever order that list holds.
        return stampGroups.size
    }

    override fun onBindViewHolder(viewHolder: StampSettingViewHolder, index: Int) {
        // isEditMode is read only at bind time, so rows already on screen keep their old mode
        // until they are rebound.
        viewHolder.bind(stampGroups[index], isEditMode, itemTouchHelper, eventListener)
    }

}
