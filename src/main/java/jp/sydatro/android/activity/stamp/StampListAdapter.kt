/*
 * Lays out stamps as square tiles sized from a quarter of displayWidth, so four tiles share each
 * row width. Each Stamp is bound through a StampListViewHolder that receives the optional click
 * listener. Binding happens only after the adapter has been attached to a RecyclerView.
 */
package jp.sydatro.android.activity.stamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.model.StampGroup

class StampListAdapter(
        val context: Context,
        val displayWidth: Float,
        val clickListener: View.OnClickListener? = null
): RecyclerView.Adapter<StampListViewHolder>() {
    var recyclerView: RecyclerView? = null
    private val inflater = LayoutInflater.from(context)
    var stampList = mutableListOf<Stamp>()
    var stampGroup: StampGroup? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: StampListViewHolder, position: Int) {
        // With displayWidth 1080, a quarter is 270, giving width 256.5 and space 6.75. After toInt
        // the tile is 256 by 256 with margins of 6 left, 12 top, 6 right and 0 bottom, which fills
        // 268 of each 270-pixel column.
        if (recyclerView != null) {
            holder.bind(stampList[position])
            val width = (displayWidth  / 4).toDouble().times(0.95)
            val space = (displayWidth  / 4).toDouble().times(0.025)

            holder.imageView?.apply {
                layoutParams.width = width.toInt()
                layoutParams.height = width.toInt()
                (layoutParams as? FrameLayout.LayoutParams)?.setMargins(space.toInt(), space.toInt() * 2, space.toInt(), 0)
                // Reassigning the same params calls setLayoutParams, which requests a new layout
                // so the size and margin changes take effect.
                layoutParams = layoutParams
            }
        }
    }

    override fun getItemCount(): Int = stampList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StampListViewHolder {
        val view = inflater.inflate(R.layout.parts_stamp_list_item, parent, false)
        return StampListViewHolder(context, view, clickListener)
    }
}
