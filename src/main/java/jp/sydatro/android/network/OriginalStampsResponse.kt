/*
 * Models a stamp group payload and converts its entries into model stamps numbered by list
 * position.
 */
package jp.sydatro.android.network

import jp.sydatro.android.model.retrofit.ApiResponse

data class OriginalStampsResponse(val data: StampGroup) : ApiResponse() {
    data class StampGroup(
        val stamp_group_name: String,
        val dir_path: String,
        val stamps: List<Stamp>
    ) {
        fun toNormalStamps(): List<jp.sydatro.android.model.Stamp> {
            // Numbers come from position, not Stamp.number; three stamps give "1","2","3" with
            // downloading copied from indexes 0, 1, 2, and an empty list gives an empty result.
            return (1..stamps.size).map {
                jp.sydatro.android.model.Stamp.getInstance(stamp_group_name, it.toString(), dir_path).apply {
                    downloading = stamps[it - 1].downloading
                }
            }.toList()
        }
    }

    data class Stamp(
        val number: Int,
        val composited: Boolean,
        val image_url: String,
        var downloading: Boolean
    )
}
