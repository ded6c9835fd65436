/*
 * Holds one order line (quantity, name, price) and moves it through an Android Parcel:
 * writeToParcel writes amount, name and price in that order, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * 注文明細の1行
 */
data class OrderDetail(val amount: Int, val name: String, val price: Int) : Parcelable {

    /**
     * Reads in write order, since a Parcel carries no field names. The !! makes a missing name
     * throw instead of building an OrderDetail with a null name.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(amount)
        writeString(name)
        writeInt(price)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDetail> = object : Parcelable.Creator<OrderDetail> {
            override fun createFromParcel(source: Parcel): OrderDetail = OrderDetail(source)
            override fun newArray(size: Int): Array<OrderDetail?> = arrayOfNulls(size)
        }
    }
}
