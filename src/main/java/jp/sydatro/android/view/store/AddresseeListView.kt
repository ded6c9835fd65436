/*
 * Shows a photo calendar order's destinations in a RecyclerView, with a button that opens the
 * destination selection screen. The layout is inflated into this ConstraintLayout at construction,
 * and the child views are looked up lazily afterwards. Each destinations call rewraps the list as
 * selected ADDRESSEE rows, creating the adapter on first use and swapping its data on later calls.
 */
package jp.sydatro.android.view.store

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.activity.store.StoreSelectDestinationActivity
import jp.sydatro.android.adapter.StoreAddressAdapter
import jp.sydatro.android.adapter.StoreSelectAddressListRowItem
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.util.tracker.StoreCalendarTracker

/**
 * 写真カレンダー作成画面の送付先を表示する
 *
 */
class AddresseeListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 送付先リストView
     */
    private val listView by lazy<RecyclerView> {
        // The lazy lookup defers findViewById until first use, which comes after init has inflated
        // the layout; an eager initializer here would run before init and find nothing.
        findViewById<RecyclerView>(R.id.addresseListView)
    }

    /**
     * 送付先編集ボタン
     */
    private val addressEditButton by lazy<View> {
        findViewById<View>(R.id.addressEditButton)
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.store_top_order_addresse_list_view, this)
    }

    /**
     * 送付先リストの設定
     */
    fun destinations(destinations : List<Destination>) {
        listView.apply {
            // Every destination is wrapped as already selected with the ADDRESSEE row type; an
            // empty list yields an adapter with no rows.
            val wrappedList = destinations.map {
                StoreSelectAddressListRowItem(it, isSelected = true, viewType = StoreSelectAddressListRowItem.ViewType.ADDRESSEE)
            }
            // The first call creates the adapter and layout manager. Later calls reuse the
            // adapter, replace its rows and call notifyDataSetChanged to redraw all of them. An
            // adapter of any other type is left unchanged.
            if (adapter == null) {
                adapter = StoreAddressAdapter(context, wrappedList)
                layoutManager = LinearLayoutManager(context)
            } else {
                (adapter as? StoreAddressAdapter)?.let {
                    it.destinations = wrappedList
                    it.notifyDataSetChanged()
                }
            }
        }
        // The listener is replaced on every call, so repeated calls do not stack handlers; the tap
        // is tracked before the selection activity is started from the button's context.
        addressEditButton.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarAddressEditButtonTap()
            it.context.startActivity(Intent(it.context, StoreSelectDestinationActivity::class.java))
        }
    }

}
