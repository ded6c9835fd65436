/*
 * A growth record with four measurements that travels as a Parcelable. The parcel constructor
 * reads the four doubles in the order writeToParcel writes them, and isBlank is true only when all
 * four are zero.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * 成長記録. Zero means not entered.
 */
data class GrowthRecord(var weight: Double, var height: Double, var clothingSize: Double, var shoeSize: Double) : Parcelable {

    /**
     * The read order must match writeToParcel: weight, height, clothing size, shoe size.
     */
    constructor(source: Parcel) : this(
            source.readDouble(),
            source.readDouble(),
            source.readDouble(),
            source.readDouble()
    )

    fun isBlank() = weight == 0.0 && height == 0.0 && clothingSize == 0.0 && shoeSize == 0.0

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(weight)
        writeDouble(height)
        writeDouble(clothingSize)
        writeDouble(shoeSize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GrowthRecord> = object : Parcelable.Creator<GrowthRecord> {
            override fun createFromParcel(source: Parcel): GrowthRecord = GrowthRecord(source)
            override fun newArray(size: Int): Array<GrowthRecord?> = arrayOfNulls(size)
        }
    }
}
