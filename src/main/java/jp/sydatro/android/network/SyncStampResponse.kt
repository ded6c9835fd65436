/*
 * Maps the JSON answer of the stamp list sync with Gson, and toModel turns each stamp group into
 * the app's own StampGroup model. The stamp_groups list may be null. Every StampGroup field is a
 * String, so sort orders, sizes, dates and flags stay text here, and all fields except
 * stamp_group_name are nullable.
 */
package jp.sydatro.android.network

import com.google.gson.annotations.SerializedName
import jp.sydatro.android.model.retrofit.ApiResponse

/**
 * syncStampList.php の応答: data.stamp_groups に、ユーザーが持つスタンプグループの現在の状態。
 */
data class SyncStampResponse(val data: StampGroups) : ApiResponse() {

    data class StampGroups(
        @SerializedName("stamp_groups") val stampGroups: List<StampGroup>?
    )

    data class StampGroup(
        val stamp_group_name: String,
        val display_name: String?,
        val creator: String?,
        val description: String?,
        val sort_order: String?,
        val stamp_size: String?,
        val stamp_type: String?,
        val status: String?,
        val limit_date: String?,
        val original_stamp_directory: String?,
        val is_new: String?
    ) {
        /**
         * Copies each field one to one into a new model object; nothing is parsed or defaulted, so
         * a null in the answer stays null in the model.
         */
        fun toModel() = jp.sydatro.android.model.StampGroup().also {
            it.stamp_group_name = stamp_group_name
            it.display_name = display_name
            it.creator = creator
            it.description = description
            it.sort_order = sort_order
            it.stamp_size = stamp_size
            it.stamp_type = stamp_type
            it.status = status
            it.limit_date = limit_date
            it.original_stamp_directory = original_stamp_directory
            it.is_new = is_new
        }
    }
}
