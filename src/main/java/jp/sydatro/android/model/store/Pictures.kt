/*
 * Holds the left and right picture of a calendar and moves them through an Android Parcel, left
 * first and then right.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * カレンダーの左右の写真
 */
data class Pictures(val left: Picture, val right: Picture) : Parcelable {

    /**
     * Both pictures must be present: a null from readParcelable fails the !! with a
     * NullPointerException. The left-then-right read order mirrors writeToParcel.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Picture>(Picture::class.java.classLoader)!!,
            source.readParcelable<Picture>(Picture::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(left, 0)
        writeParcelable(right, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pictures> = object : Parcelable.Creator<Pictures> {
            override fun createFromParcel(source: Parcel): Pictures = Pictures(source)
            override fun newArray(size: Int): Array<Pictures?> = arrayOfNulls(size)
        }
    }
}
