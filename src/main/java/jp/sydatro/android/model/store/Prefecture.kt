/*
 * Pairs a prefecture's id with its name and moves the pair through an Android Parcel, id first and
 * then name.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * 都道府県. id is the position in R.array.prefecture_select_list.
 */
data class Prefecture(val id: Int, val name: String) : Parcelable {

    /**
     * Reads back in write order; the !! makes a missing name throw rather than produce a
     * Prefecture with a null name.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Prefecture> = object : Parcelable.Creator<Prefecture> {
            override fun createFromParcel(source: Parcel): Prefecture = Prefecture(source)
            override fun newArray(size: Int): Array<Prefecture?> = arrayOfNulls(size)
        }
    }
}
