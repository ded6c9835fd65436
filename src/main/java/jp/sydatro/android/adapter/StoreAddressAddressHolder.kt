/*
 * Fills an addressee row with the destination's addressee text only, ignoring the position and the
 * listener it is given.
 */
package jp.sydatro.android.adapter

import android.view.View
import android.widget.TextView
import jp.sydatro.android.R

class StoreAddressAddressHolder(
        view: View
) : StoreAddressHolder(view) {

    private val nameTextView: TextView = view.findViewById(R.id.addresse_name_text)

    override fun bind(item: StoreSelectAddressListRowItem,
                      position: Int,
                      onClickListener: StoreAddressAdapter.AddressSelectListener?) {
        nameTextView.text = item.destination.displayAddresseeText
    }
}
