/*
 * Fragment page that reads an OrderHistoryItemList from its arguments under Key.Item and shows it
 * in a three-column grid through StoreOrderHistoryAdapter, so the twelve month cells lay out as
 * four rows of three. The parcelable must be in the arguments before the view is created.
 */
package jp.sydatro.android.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.store.OrderHistoryItemList

class StoreOrderHistoryPager : Fragment() {
    enum class Key(val key: String) {
        Item("store_order_history")
    }

    var orderHistoryList: OrderHistoryItemList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_store_calendar_history, container, false)

        orderHistoryList = arguments?.getParcelable(Key.Item.key)

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Without a context or a list, the RecyclerView gets no adapter or layout manager and
            // shows nothing.
            if (this@StoreOrderHistoryPager.context != null && orderHistoryList != null) {
                adapter = StoreOrderHistoryAdapter(this@StoreOrderHistoryPager.context!!, orderHistoryList!!)
                layoutManager = GridLayoutManager(this@StoreOrderHistoryPager.context, 3)
            }
        }

        return view
    }
}
