/*
 * Adapter for the child-selection list that inflates one row layout for every item and binds it
 * through StoreChildViewHolder. A row tap logs the child's id, or -1 for a row without a child,
 * marks only the tapped position as selected and redraws the list. getSelectedItem then returns
 * the first selected row, or null if none is selected.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.util.tracker.StoreCalendarTracker

class StoreSelectChildAdapter(context: Context, var children: List<StoreChildListRowItem>) : RecyclerView.Adapter<StoreChildViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreChildViewHolder {
        val view = inflater.inflate(R.layout.parts_photo_calendar_select_child_row, parent, false)

        return StoreChildViewHolder(view)
    }

    override fun getItemCount(): Int {
        return children.size
    }

    override fun onBindViewHolder(holder: StoreChildViewHolder, position: Int) {
        val childRow = children[position]
        holder.bind(childRow)
        holder.view.setOnClickListener {
            val child = childRow.child
            if (child != null) {
                StoreCalendarTracker.trackPhotoCalendarSelectChildTap(child.id)
            } else {
                StoreCalendarTracker.trackPhotoCalendarSelectChildTap(-1)
            }
            // Selection lives on the shared row items, so after any tap exactly the tapped row is
            // selected, whatever was selected before.
            children.forEachIndexed { i, item ->
                item.isSelected = i == position
                notifyDataSetChanged()
            }
        }
    }

    fun getSelectedItem() : StoreChildListRowItem? {
        return children.firstOrNull { it.isSelected }
    }

}
