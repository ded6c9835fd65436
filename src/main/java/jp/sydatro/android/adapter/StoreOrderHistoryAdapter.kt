/*
 * Shows twelve month cells for one OrderHistoryItemList, matching each position to the item whose
 * month is position + 1 and passing its image path and pending flag to OrderHistoryHolder. A tap
 * on a cell's calendar image goes to the hosting Context, if it implements the nested
 * OnClickListener, with the matched item or null.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.store.OrderHistoryItem
import jp.sydatro.android.model.store.OrderHistoryItemList

class StoreOrderHistoryAdapter(val context: Context, private val orderHistoryItemList: OrderHistoryItemList) : RecyclerView.Adapter<OrderHistoryHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val resources: Resources = context.resources

    /**
     * First read on the first tap; a Context that does not implement the interface gives null, and
     * taps do nothing.
     */
    private val onClickListener by lazy {
        context as? StoreOrderHistoryAdapter.OnClickListener
    }

    override fun getItemCount(): Int = 12

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHistoryHolder {
        val view = inflater.inflate(R.layout.store_history_item, parent, false)
        return OrderHistoryHolder(view)
    }

    override fun onBindViewHolder(holder: OrderHistoryHolder, position: Int) {
        // Position 0 looks for month 1 and position 11 for month 12; a month with no item binds an
        // empty path and false.
        val item = orderHistoryItemList.items.firstOrNull { it.month == position + 1 }
        val imagePath = item?.imagePath ?: ""
        val isThisMonth = item?.isPending ?: false
        holder.bind(resources, position, imagePath, isThisMonth)

        holder.calendarImageView.setOnClickListener {
            onClickListener?.onItemImageClick(item)
        }
    }

    interface OnClickListener {
        fun onItemImageClick(orderHistoryItemList: OrderHistoryItem?)
    }
}
