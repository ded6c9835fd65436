/*
 * Models a calendar API reply that Gson fills in: a status code, an error body and a Body whose
 * convert() turns the integer layout and design codes, the optional child and the pictures into a
 * PhotoCalendar. Callers read the parsed reply and then call convert() on data.
 */
package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName

import jp.sydatro.android.model.retrofit.ApiResponse
import jp.sydatro.android.model.store.DesignType
import jp.sydatro.android.model.store.LayoutType
import jp.sydatro.android.model.store.PhotoCalendar

data class CalendarResponse(
    val data: Body,
    val status: Int,
    val error: ApiResponse
) {

    data class Body(
        @SerializedName("target_date")
        val targetDate: String,
        val name: String,
        @SerializedName("layout_type")
        val layoutType: Int,
        @SerializedName("design_type")
        val designType: Int,
        val message: String,
        val pictures: PicturesResponse,
        val child: ChildResponse?
    ) {

        /**
         * 内部Modelへ変換する
         */
        fun convert(): PhotoCalendar {

            val type = DesignType.fromDesignType(designType)
            val layout = LayoutType.from(layoutType)
            // A child absent from the JSON stays null here instead of failing the conversion.
            val childModel = child?.convert()
            val pictures = this.pictures.covert()
            return PhotoCalendar(targetDate, layout, message, type, childModel, pictures)
        }


    }
}
