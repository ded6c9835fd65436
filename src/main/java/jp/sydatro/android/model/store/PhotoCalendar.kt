/*
 * Holds one photo calendar's settings for a target date and moves them in two ways: as a
 * Parcelable, field by field with the enums written as ordinals, and as Gson JSON stored under the
 * Key.Object preferences key. saveLocal writes the JSON, getLocal reads it back, and resetLocal
 * blanks it so that getLocal then returns null.
 */
package jp.sydatro.android.model.store

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

import jp.sydatro.android.util.WNSharedPreferences

data class PhotoCalendar(
    val targetDate: String,
    var layoutType: LayoutType,
    var message: String ="",
    var designType: DesignType,
    var child: Child?,
    var pictures: Pictures
) : Parcelable {
    enum class Key(val key: String) {
        Object("photo_calendar_object"),
        DesignType("photo_calendar_design_type"),
        LayoutType("photo_calendar_layout_type"),
        Profile("photo_calendar_profile"),
        Message("photo_calendar_message"),
        Age("photo_calendar_age"),
        Record("photo_calendar_record"),
        Coupon("photo_calendar_coupon"),
        Child("photo_calendar_child")
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Each enum is rebuilt from
     * its ordinal, so reordering the LayoutType or DesignType constants changes the restored
     * value. The !! throws if targetDate or pictures came back null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        LayoutType.values()[source.readInt()],
        source.readString()!!,
        DesignType.values()[source.readInt()],
        source.readParcelable<Child>(Child::class.java.classLoader),
        source.readParcelable<Pictures>(Pictures::class.java.classLoader)!!
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoCalendar> = object : Parcelable.Creator<PhotoCalendar> {
            override fun createFromParcel(source: Parcel): PhotoCalendar =
                PhotoCalendar(source)

            override fun newArray(size: Int): Array<PhotoCalendar?> = arrayOfNulls(size)
        }

        fun resetLocal(context: Context) {
            // Overwrites the key with an empty string instead of removing it.
            WNSharedPreferences.putString(context, Key.Object.key,  "")
        }

        // An empty stored value means nothing has been saved
        fun getLocal(context: Context): PhotoCalendar? {
            WNSharedPreferences.getString(context, Key.Object.key, "").let {
                if(it.isNotEmpty())
                    // Malformed JSON throws instead of returning null.
                    return Gson().fromJson(it, PhotoCalendar::class.java)
            }
            return null
        }
    }

    override fun describeContents() = 0

    /**
     * The write order must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(targetDate)
        writeInt(layoutType.ordinal)
        writeString(message)
        writeInt(designType.ordinal)
        writeParcelable(child, 0)
        writeParcelable(pictures, 0)
    }

    fun saveLocal(context: Context?) {
        context?.let {
            // The JSON holds the whole object, including child and pictures. A null context skips
            // the save without any error.
            WNSharedPreferences.putString(context, Key.Object.key, Gson().toJson(this))
        }
    }
}
