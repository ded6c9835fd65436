/*
 * Feeds a fixed list of order detail lines into a RecyclerView, one row per entry. Each row is
 * inflated from the store details row layout without attaching it to the parent. It is handed to a
 * PaymentDetailViewHolder with the context's resources, and that holder fills it when bound by
 * position.
 */
package jp.sydatro.android.view.store

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.model.store.OrderDetail

class PaymentDetailAdapter(
        val context: Context,
        private val orderDetails: List<OrderDetail>) : RecyclerView.Adapter<PaymentDetailViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val resources = context.resources

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentDetailViewHolder {
        return PaymentDetailViewHolder(resources, inflater.inflate(R.layout.parts_store_details_row, parent, false))
    }

    override fun getItemCount(): Int {
        return orderDetails.size
    }

    override fun onBindViewHolder(holder: PaymentDetailViewHolder, position: Int) {
        holder.bind(orderDetails[position])
    }
}
