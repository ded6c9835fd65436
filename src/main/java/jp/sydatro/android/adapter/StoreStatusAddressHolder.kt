/*
 * Binds one row of a store address list, showing a 1-based sequence number and the item's
 * destination address and addressee name in three TextViews that are looked up once when the
 * holder is built.
 */
package jp.sydatro.android.adapter

import android.view.View
import android.widget.TextView

import jp.sydatro.android.R

/**
 * 住所表示用[StoreAddressHolder]
 */
internal class StoreStatusAddressHolder(view: View) : StoreAddressHolder(view) {

    /** 順番の表示 */
    private val sequenceNumber: TextView = view.findViewById(R.id.sequenceNumber)
    /** 表示する住所**/
    private val addressTextView: TextView = view.findViewById(R.id.adressText)
    /** 表示する宛先**/
    private val nameTextView: TextView = view.findViewById(R.id.addresse_name_text)

    override fun bind(item: StoreSelectAddressListRowItem,
                      position: Int,
                      onClickListener: StoreAddressAdapter.AddressSelectListener?) {
        // Position is zero-based, so position 0 shows "1." and position 4 shows "5.".
        sequenceNumber.text = "${position + 1}."

        //宛先を表示
        addressTextView.text = item.destination.displayAddressText
        nameTextView.text = item.destination.displayAddresseeText
    }

}
