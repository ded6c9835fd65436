package jp.sydatro.android.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * [StoreAddressAdapter]の行の基底. view is the row root the adapter sets the row tap on.
 */
abstract class StoreAddressHolder(val view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: StoreSelectAddressListRowItem,
                      position: Int,
                      onClickListener: StoreAddressAdapter.AddressSelectListener?)
}
