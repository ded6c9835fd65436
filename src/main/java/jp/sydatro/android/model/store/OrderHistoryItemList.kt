/*
 * Groups one year of order history and moves it through an Android Parcel as the year followed by
 * a typed list, each OrderHistoryItem written and read by that class's own Parcel code.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * 1年分の注文履歴
 */
data class OrderHistoryItemList(val year: Int, val items: List<OrderHistoryItem>) : Parcelable {

    /**
     * createTypedArrayList builds every element with OrderHistoryItem.CREATOR; the !! assumes the
     * list was written non-null, as writeTypedList(items) does here.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.createTypedArrayList(OrderHistoryItem.CREATOR)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(year)
        writeTypedList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderHistoryItemList> = object : Parcelable.Creator<OrderHistoryItemList> {
            override fun createFromParcel(source: Parcel): OrderHistoryItemList = OrderHistoryItemList(source)
            override fun newArray(size: Int): Array<OrderHistoryItemList?> = arrayOfNulls(size)
        }
    }
}
