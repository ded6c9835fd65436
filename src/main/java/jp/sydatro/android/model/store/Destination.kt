/*
 * Holds one delivery destination and parcels it field by field so it can be passed between Android
 * components. A list of destinations is kept as one JSON string in shared preferences under the
 * destination_object key: saveLocal writes it, getLocal reads it back and resetLocal clears it.
 */
package jp.sydatro.android.model.store

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import jp.sydatro.android.util.WNSharedPreferences

data class Destination(val id: Int?,
                       val zipcode: String,
                       val addressee: String,
                       val userId: Int,
                       val prefecture: Prefecture,
                       val addressCities: String,
                       val addressBuilding: String,
                       val orderer: String) : Parcelable {

    /**
     * Joins the prefecture name, the city part and the building part with single spaces, and
     * leaves out zipcode, addressee and orderer.
     */
    val displayAddressText: String
        get() = prefecture.name + " " + addressCities + " " + addressBuilding

    val displayAddresseeText: String
        get() = "$addressee 様"

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one order
     * without the other mixes up fields; id goes through readValue so that a null id survives the
     * round trip.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readParcelable<Prefecture>(Prefecture::class.java.classLoader),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeString(zipcode)
        writeString(addressee)
        writeInt(userId)
        writeParcelable(prefecture, 0)
        writeString(addressCities)
        writeString(addressBuilding)
        writeString(orderer)
    }

    enum class Key(val key: String) {
        Object("destination_object"),
        Ids("destination_ids")
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Destination> = object : Parcelable.Creator<Destination> {
            override fun createFromParcel(source: Parcel): Destination = Destination(source)
            override fun newArray(size: Int): Array<Destination?> = arrayOfNulls(size)
        }

        fun resetLocal(context: Context) {
            WNSharedPreferences.putString(context, Key.Object.key, "")
        }

        fun getLocal(context: Context): List<Destination>? {
            // An empty string counts as nothing stored, so after resetLocal this returns null
            // rather than an empty list, while malformed JSON makes Gson throw.
            return WNSharedPreferences.getString(context, Key.Object.key, "")?.takeIf { it.isNotEmpty() }?.let {
                val collectionType = object : TypeToken<Collection<Destination>>() {}.type
                Gson().fromJson<List<Destination>>(it, collectionType)
            }
        }
    }
}
