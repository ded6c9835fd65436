/*
 * Carries a child record as Gson parses it, with nested age and growth objects, and convert()
 * flattens it into a Child model. Nullable JSON values are replaced by defaults there, so Child
 * never receives a null icon path or measurement.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName

import jp.sydatro.android.model.store.Age
import jp.sydatro.android.model.store.Child
import jp.sydatro.android.model.store.GrowthRecord

data class ChildResponse(
        val id: Int,
        val name: String,
        val age: AgeResponse,
        val gender: Int,
        @SerializedName("icon_image_path")
        val iconImagePath:String?,
        @SerializedName("growth_record")
        val growthRecord: GrowthRecordResponse
) {

    /**
     * 内部Modelへ変換する
     */
    fun convert(): Child {
        // Age is rebuilt field by field from AgeResponse, and a null iconImagePath becomes an
        // empty string.
        return Child(id, name, Age(
                this.age.year,
                this.age.month),
                gender,
                iconImagePath ?: "",
                GrowthRecord(
                        growthRecord.weight ?: 0.0,
                        growthRecord.height ?: 0.0,
                        growthRecord.clothingSize ?: 0.0,
                        growthRecord.shoeSize ?: 0.0))
    }

    data class AgeResponse(
            val year: Int,
            val month: Int
    )

    data class GrowthRecordResponse(
            @SerializedName("shoe_size")
            val shoeSize: Double?,
            @SerializedName("clothing_size")
            val clothingSize: Double?,
            val weight: Double?,
            val height: Double?
    )
}
