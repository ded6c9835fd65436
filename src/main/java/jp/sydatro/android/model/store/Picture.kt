/*
 * Describes one placed photo: its path, a brightness flag, a rectangle given by x, y, width and
 * height, and optional original dimensions. The params property reads and writes that rectangle as
 * a single value, and the parcel code keeps a fixed field order.
 */
package jp.sydatro.android.model.store

import android.os.Parcel
import android.os.Parcelable

data class Picture(
    var path: String = "",
    var brightness: Boolean = false,
    var x: Float = 0f,
    var y: Float = 0f,
    var width: Float = 0f,
    var height: Float = 0f,
    val originalWidth: Double? = null,
    val originalHeight: Double? = null
) : Parcelable {
    data class Params(
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float)

    // The original sizes are not part of the parcel and come back as null
    constructor(source: Parcel) : this(
        source.readString()!!,
        1 == source.readInt(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    /**
     * There is no backing field, so get builds a new Params on every call. Changing that copy
     * never moves the picture, and only assigning params copies all four values back.
     */
    var params: Params
    get() = Params(x, y, width, height)
    set(value) {
        x = value.x
        y = value.y
        width = value.width
        height = value.height
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Picture> = object : Parcelable.Creator<Picture> {
            override fun createFromParcel(source: Parcel): Picture = Picture(source)
            override fun newArray(size: Int): Array<Picture?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(path)
        // The boolean travels as an int, and the constructor treats only 1 as true.
        writeInt((if (brightness) 1 else 0))
        writeFloat(x)
        writeFloat(y)
        writeFloat(width)
        writeFloat(height)
    }
}
