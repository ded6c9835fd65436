/*
 * Binds a selectable delivery-address row: the check image toggles the row item's isSelected in
 * place, and the price line, with price and postage in yen, is visible only while the row is
 * selected.
 */
package jp.sydatro.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.sydatro.android.R

class StoreSelectAddressHolder(view: View) : StoreAddressHolder(view) {

    private val checkImage: ImageView
    private val addressTextView: TextView
    private val nameTextView: TextView
    private val priceTextView: TextView

    init {
        checkImage = view.findViewById(R.id.checkImage)
        addressTextView = view.findViewById(R.id.adressText)
        nameTextView = view.findViewById(R.id.addresse_name_text)
        priceTextView = view.findViewById(R.id.price_text)
    }

    override fun bind(item: StoreSelectAddressListRowItem, position: Int, onClickListener: StoreAddressAdapter.AddressSelectListener?) {
        checkImage.isSelected = item.isSelected
        // The handler writes back to the row item and updates the check and price visibility
        // itself instead of waiting for a rebind, then passes the changed item to the listener.
        checkImage.setOnClickListener {
            item.isSelected = item.isSelected.not()
            checkImage.isSelected = item.isSelected
            priceTextView.visibility = if (item.isSelected) View.VISIBLE else View.GONE
            onClickListener?.onItemClick(item)
        }
        addressTextView.text = item.destination.displayAddressText
        nameTextView.text = item.destination.displayAddresseeText
        // For example, price 1200 and postagePrice 300 show "1200円 (送料300円)".
        priceTextView.visibility = if (item.isSelected) {
            priceTextView.text = "${item.price}円 (送料${item.postagePrice}円)"
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
