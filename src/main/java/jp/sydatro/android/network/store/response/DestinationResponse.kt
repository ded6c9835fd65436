/*
 * Holds one delivery address parsed by Gson, whose snake_case keys are mapped by SerializedName,
 * and converts it into the app's Destination model.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.model.store.Prefecture

data class DestinationResponse(
    val id: Int,
    val zipcode: String,
    val addressee: String,
    val prefecture: PrefectureResponse,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("address_cities")
    val addressCities: String,
    @SerializedName("address_building")
    val addressBuilding: String,
    val orderer: String
) {
    /**
     * Copies each field unchanged; only the nested prefecture changes type, rebuilt as a
     * Prefecture from its id and name.
     */
    fun convert(): Destination {
        return Destination(
            id = this.id,
            zipcode = this.zipcode,
            addressee = this.addressee,
            userId = this.userId,
            addressCities = this.addressCities,
            addressBuilding = this.addressBuilding,
            prefecture = Prefecture(this.prefecture.id, this.prefecture.name),
            orderer = this.orderer
        )
    }
}
