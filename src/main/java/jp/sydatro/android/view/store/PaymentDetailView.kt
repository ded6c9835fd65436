/*
 * Custom ConstraintLayout that shows an order's total and monthly price and lists its detail
 * lines. Its layout is inflated into itself on construction. Callers then call order() to fill
 * both yen labels and attach a list over the order's details.
 */
package jp.sydatro.android.view.store

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.model.store.Order
import jp.sydatro.android.model.store.OrderDetail

class PaymentDetailView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lookups are lazy so they run on first use, after init has inflated the children they search
     * for.
     */
    private val listView by lazy { findViewById<RecyclerView>(R.id.detailListView) }
    private val totalPrice by lazy { findViewById<TextView>(R.id.totalPriceTextView) }
    private val monthlyPrice by lazy { findViewById<TextView>(R.id.monthlyPriceText) }

    init {
        LayoutInflater.from(context).inflate(R.layout.store_payment_view, this)
    }

    /**
     * 注文内容を表示
     *
     * @param order 注文情報
     */
    fun order(order: Order) {
        totalPrice.text = SydatroApplication.instance.getString(R.string.yen, order.totalPrice)
        monthlyPrice.text = SydatroApplication.instance.getString(R.string.yen, order.monthlyPrice)
        orderDetails(order.details)
    }

    private fun orderDetails(orderDetails: List<OrderDetail>) {
        listView.apply {
            // Each call builds a fresh adapter and layout manager instead of updating the previous
            // ones.
            adapter = PaymentDetailAdapter(context, orderDetails)
            layoutManager = LinearLayoutManager(context)
        }
    }
}
