/*
 * Base adapter for lists reordered by dragging: subclasses create the holders, while binding here
 * lets a touch on any row start a drag through the given ItemTouchHelper.
 */
package jp.sydatro.android.adapter

import android.view.MotionEvent

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

abstract class DragSortAdapter<T, H: RecyclerView.ViewHolder>(
    private val items: List<T> = listOf(),
    private val itemTouchHelper: ItemTouchHelper? = null
) : RecyclerView.Adapter<H>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: H, index: Int) {
        itemTouchHelper?.let { touchHelper ->
            viewHolder.itemView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(viewHolder)
                }
                // Consuming every event keeps the row's own click handling from receiving the
                // touch.
                true
            }
        }
    }
}
