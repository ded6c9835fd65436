/*
 * Carries a card's last four digits, expiry month and year, and brand through a Parcel. It also
 * derives a masked display number from last4 when constructed.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

data class CreditCard(
        val last4: String,
        val expMonth: Int,
        val expYear: Int,
        val brand: String): Parcelable {

    /**
     * This is set in init and is not parceled; it is rebuilt whenever the Parcel constructor
     * delegates to the primary one. Being declared in the body, it is left out of equals, hashCode
     * and copy.
     */
    val creditCardNumber: String

    init {
        creditCardNumber = "\uFF65\uFF65\uFF65\uFF65 \uFF65\uFF65\uFF65\uFF65 \uFF65\uFF65\uFF65\uFF65 $last4"
    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * The order string, int, int, string must mirror the reads in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(last4)
        writeInt(expMonth)
        writeInt(expYear)
        writeString(brand)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCard> = object : Parcelable.Creator<CreditCard> {
            override fun createFromParcel(source: Parcel): CreditCard = CreditCard(source)
            override fun newArray(size: Int): Array<CreditCard?> = arrayOfNulls(size)
        }
    }
}
