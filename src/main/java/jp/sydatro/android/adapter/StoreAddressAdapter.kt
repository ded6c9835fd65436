/*
 * Shows a list of address rows of several kinds. getItemViewType returns each item's type,
 * onCreateViewHolder maps that value to a layout and holder, and onBindViewHolder lets the holder
 * fill itself before making the whole row report taps through onRowClick. destinations is a var,
 * so replacing it changes the rows only once the adapter is notified.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R

class StoreAddressAdapter(
        context: Context,
        var destinations: List<StoreSelectAddressListRowItem>,
        val onClickListener: AddressSelectListener? = null
) : RecyclerView.Adapter<StoreAddressHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreAddressHolder {
        // ADDRESSEE rows get the name-only StoreAddressAddressHolder. ADDRESS rows get
        // StoreAddresseeAddressHolder on the edit layout, and any unmatched type falls back to
        // that same holder on the plain address layout.
        return when (viewType) {
            StoreSelectAddressListRowItem.ViewType.SELECTABLE.type -> {
                StoreSelectAddressHolder(
                        inflater.inflate(R.layout.parts_store_select_address_row, parent, false))
            }
            StoreSelectAddressListRowItem.ViewType.STATE.type -> {
                return StoreStatusAddressHolder(
                        inflater.inflate(R.layout.parts_store_delivery_row, parent, false))
            }
            StoreSelectAddressListRowItem.ViewType.ADDRESSEE.type -> {
                return StoreAddressAddressHolder(
                        inflater.inflate(R.layout.parts_store_addressee_row, parent, false))
            }
            StoreSelectAddressListRowItem.ViewType.ADDRESS.type -> {
                return StoreAddresseeAddressHolder(
                        inflater.inflate(R.layout.parts_store_edit_address_row, parent, false))
            }
            else -> {
                return StoreAddresseeAddressHolder(
                        inflater.inflate(R.layout.parts_store_address_row, parent, false))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The value should equal one of the ViewType type codes; anything else takes the fallback
        // branch in onCreateViewHolder.
        return destinations[position].type
    }

    override fun getItemCount(): Int = destinations.size

    override fun onBindViewHolder(holder: StoreAddressHolder, position: Int) {
        val item = destinations[position]
        holder.bind(item, position, onClickListener)
        // This is set after bind, so it replaces any click listener a holder put on its root view.
        // With a null listener, taps do nothing.
        holder.view.setOnClickListener { onClickListener?.onRowClick(item) }
    }

    /**
     * The adapter itself calls only onRowClick; the holders receive the listener in bind.
     */
    interface AddressSelectListener {

        /**
         * アイテムがクリックされた時に呼ばれる
         */
        fun onItemClick(item: StoreSelectAddressListRowItem)

        fun onRowClick(item: StoreSelectAddressListRowItem)
    }
}
