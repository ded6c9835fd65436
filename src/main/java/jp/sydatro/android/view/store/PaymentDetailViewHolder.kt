/*
 * Fills one order detail row with a name, amount and yen-formatted price, colouring all three by
 * the sign of the price.
 */
package jp.sydatro.android.view.store

import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.model.store.OrderDetail

class PaymentDetailViewHolder(
        val resource: Resources, view: View) : RecyclerView.ViewHolder(view) {

    private val nameView = view.findViewById<TextView>(R.id.store_child_name_text)
    private val amountView = view.findViewById<TextView>(R.id.amountTextView)
    private val priceView = view.findViewById<TextView>(R.id.priceTextView)

    fun bind(orderDetail: OrderDetail) {
        val photoColor: Int
        // A negative price such as -500 gets the minus colour, while zero and positive prices get
        // the plus colour.
        photoColor = if (orderDetail.price < 0) {
            ResourcesCompat.getColor(resource, R.color.store_order_details_minus_value, null)
        } else {
            ResourcesCompat.getColor(resource, R.color.store_order_details_plus_value, null)
        }
        nameView.run { text = orderDetail.name; setTextColor(photoColor) }
        // An amount of 0 leaves the amount column blank instead of showing 0.
        amountView.run { text = if (orderDetail.amount != 0) orderDetail.amount.toString() else ""; setTextColor(photoColor) }
        // The price text uses the yen format string from the application instance, not the
        // resources passed to this holder.
        priceView.run { text = SydatroApplication.instance.getString(R.string.yen, orderDetail.price); setTextColor(photoColor) }
    }
}
