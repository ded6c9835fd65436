/*
 * Fills a row with the destination's addressee and address text. The adapter uses it with two
 * different layouts, and each layout needs both view ids, or building the holder fails on a null
 * view.
 */
package jp.sydatro.android.adapter

import android.view.View
import android.widget.TextView
import jp.sydatro.android.R

class StoreAddresseeAddressHolder(
        view: View
) : StoreAddressHolder(view) {

    private val nameTextView: TextView = view.findViewById(R.id.addresse_name_text)
    private val addressTextView: TextView = view.findViewById(R.id.adressText)

    override fun bind(item: StoreSelectAddressListRowItem,
                      position: Int,
                      onClickListener: StoreAddressAdapter.AddressSelectListener?) {
        nameTextView.text = item.destination.displayAddresseeText
        addressTextView.text = item.destination.displayAddressText
    }
}
