/*
 * Holds an age as a year and month pair and lets it travel through a Parcel, writing year then
 * month and reading them back in that same order.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

data class Age(var year: Int, var month: Int) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    /**
     * The write order must match the reads in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(year)
        writeInt(month)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Age> = object : Parcelable.Creator<Age> {
            override fun createFromParcel(source: Parcel): Age = Age(source)
            override fun newArray(size: Int): Array<Age?> = arrayOfNulls(size)
        }
    }
}
