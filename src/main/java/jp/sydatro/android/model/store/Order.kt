/*
 * A photo calendar order that travels as a Parcelable and can be kept in shared preferences as
 * Gson JSON. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * with booleans carried as 1 or 0. saveLocal, getLocal and resetLocal share one preference key;
 * resetLocal stores an empty string, which getLocal reads as nothing saved.
 */
package jp.sydatro.android.model.store

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

import jp.sydatro.android.util.WNSharedPreferences

/**
 * フォトカレンダーの注文
 */
data class Order(
        val id: Int,
        val commodityPrice: Int,
        val totalPrice: Int,
        val discountPrice: Int,
        val destinationId: List<Int>,
        val billingDate: String,
        val chargedAt: String,
        val consumptionTax: Int,
        var creditCard: CreditCard?,
        val details: List<OrderDetail>,
        val postagePrice: Int,
        val monthlyPrice: Int,
        val couponCode: String,
        val isFirst: Boolean,
        val activated: Boolean
) : Parcelable {

    enum class Key(val key: String) {
        /**
         * Preference key under which saveLocal, getLocal and resetLocal keep the order JSON.
         */
        Object("order_object")
    }

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.createIntArray()!!.toList(),
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readParcelable<CreditCard>(CreditCard::class.java.classLoader),
            source.createTypedArrayList(OrderDetail.CREATOR)!!,
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            1 == source.readInt(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(commodityPrice)
        writeInt(totalPrice)
        writeInt(discountPrice)
        // The list travels as an int array and comes back as a list through createIntArray.
        writeIntArray(destinationId.toIntArray())
        writeString(billingDate)
        writeString(chargedAt)
        writeInt(consumptionTax)
        writeParcelable(creditCard, 0)
        writeTypedList(details)
        writeInt(postagePrice)
        writeInt(monthlyPrice)
        writeString(couponCode)
        writeInt(if (isFirst) 1 else 0)
        writeInt(if (activated) 1 else 0)
    }

    /**
     * A null context skips saving.
     */
    fun saveLocal(context: Context?) {
        // Each save overwrites the order stored before under the same key.
        context?.let { WNSharedPreferences.putString(it, Key.Object.key, Gson().toJson(this)) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Order> = object : Parcelable.Creator<Order> {
            override fun createFromParcel(source: Parcel): Order = Order(source)
            override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
        }

        fun resetLocal(context: Context) {
            // Stores an empty string instead of removing the key, which getLocal then reads as no
            // saved order.
            WNSharedPreferences.putString(context, Key.Object.key, "")
        }

        /**
         * An empty stored value means nothing has been saved.
         */
        fun getLocal(context: Context): Order? =
                WNSharedPreferences.getString(context, Key.Object.key, "").takeIf { it.isNotEmpty() }
                        ?.let { Gson().fromJson(it, Order::class.java) }
    }
}
