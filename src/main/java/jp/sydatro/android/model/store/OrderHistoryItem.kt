/*
 * Carries one month of order history through an Android Parcel: writeToParcel and the Parcel
 * constructor must handle the twelve fields in the same order and with the same types, because a
 * Parcel holds only values and no names. CREATOR is the entry point Android uses to rebuild an
 * item, and OrderHistoryItemList relies on it for each element.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * 1ヶ月分の注文履歴
 */
data class OrderHistoryItem(
        val id: Int,
        val year: Int,
        val month: Int,
        val orderNumber: String,
        val chargedAt: String?,
        val paymentAmount: Int,
        val paymentAnnotation: String?,
        val creditCard: CreditCard?,
        val discountPrice: Int,
        val imagePath: String,
        val destinations: List<Destination>,
        val isPending: Boolean
) : Parcelable {

    /**
     * orderNumber, imagePath and the destinations list must be present or the !! throws;
     * chargedAt, paymentAnnotation and creditCard may come back null. isPending is read as an int,
     * and only 1 means true.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readParcelable<CreditCard>(CreditCard::class.java.classLoader),
            source.readInt(),
            source.readString()!!,
            source.createTypedArrayList(Destination.CREATOR)!!,
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(year)
        writeInt(month)
        writeString(orderNumber)
        writeString(chargedAt)
        writeInt(paymentAmount)
        writeString(paymentAnnotation)
        // Flags 0; the card is written with its class name so that readParcelable can find
        // CreditCard's creator through that class loader.
        writeParcelable(creditCard, 0)
        writeInt(discountPrice)
        writeString(imagePath)
        writeTypedList(destinations)
        // Encodes isPending as 1 or 0 to match the 1 == readInt() test in the constructor.
        writeInt(if (isPending) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderHistoryItem> = object : Parcelable.Creator<OrderHistoryItem> {
            override fun createFromParcel(source: Parcel): OrderHistoryItem = OrderHistoryItem(source)
            override fun newArray(size: Int): Array<OrderHistoryItem?> = arrayOfNulls(size)
        }
    }
}
