/*
 * Holds a child's id, name, Age, gender, icon path and GrowthRecord, and lets the record travel
 * through a Parcel. The nested Age and GrowthRecord are written as parcelables and read back with
 * their own class loaders.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

data class Child(var id: Int, var name: String, var age: Age, var gender: Int, var iconPath: String, var growthRecord: GrowthRecord) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readParcelable<Age>(Age::class.java!!.getClassLoader()),
            source.readInt(),
            source.readString(),
            source.readParcelable<GrowthRecord>(GrowthRecord::class.java!!.getClassLoader())
    )

    override fun describeContents() = 0

    /**
     * Fields are written in exactly the order the Parcel constructor reads them. Swapping any two
     * on one side shifts every later read and garbles or breaks unparceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeParcelable(age, 0)
        writeInt(gender)
        writeString(iconPath)
        writeParcelable(growthRecord, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Child> = object : Parcelable.Creator<Child> {
            override fun createFromParcel(source: Parcel): Child = Child(source)
            override fun newArray(size: Int): Array<Child?> = arrayOfNulls(size)
        }
    }
}
