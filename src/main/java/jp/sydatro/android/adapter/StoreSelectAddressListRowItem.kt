/*
 * Row model for the address list; holders write isSelected and the prices in place, and type gives
 * viewType's integer code, e.g. EDITABLE gives 3.
 */
package jp.sydatro.android.adapter

import jp.sydatro.android.model.store.Destination

data class StoreSelectAddressListRowItem(
        var destination: Destination, var isSelected: Boolean,
        val viewType: ViewType = ViewType.SELECTABLE, var price: Int = 0, var postagePrice: Int = 0) {

    val type: Int
        get() = viewType.type

    enum class ViewType(val type: Int) {
        SELECTABLE(0),
        STATE(1),
        ADDRESSEE(2),
        EDITABLE(3),
        ADDRESS(4)
    }
}
