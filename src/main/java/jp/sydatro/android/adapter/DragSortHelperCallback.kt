/*
 * Sets up ItemTouchHelper for up and down dragging with swiping turned off. It reports each step
 * of a move to onMoved and dims the dragged row until it is dropped.
 */
package jp.sydatro.android.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

class DragSortHelperCallback(
    val onMoved: (Int, Int) -> Unit = { _, _ -> }
): ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
    0
) {

    // Drags start only when code calls startDrag, as DragSortAdapter does on touch down.
    override fun isLongPressDragEnabled(): Boolean = false

    var current: WeakReference<RecyclerView.ViewHolder>? = null

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // onMoved runs before the adapter is told, so the caller's data is already reordered when
        // the rows are redrawn.
        onMoved(viewHolder.adapterPosition, target.adapterPosition)
        recyclerView.adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // onMove() でやったので不要
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                viewHolder?.itemView?.alpha = 0.9f
                // The idle callback receives a null holder, so the dragged holder is kept here,
                // weakly, so its alpha can be restored later.
                current = WeakReference(viewHolder!!)
            }

            ItemTouchHelper.ACTION_STATE_IDLE -> {
                current?.get()?.itemView?.alpha = 1.0f
            }
        }
    }
}
