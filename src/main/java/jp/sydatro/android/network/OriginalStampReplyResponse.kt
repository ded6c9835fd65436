/*
 * ApiResponse subtype whose data field wraps one reply record. The record holds string ids, a
 * disabled flag, an image URL, and post and update dates kept as plain strings.
 */
package jp.sydatro.android.network

import jp.sydatro.android.model.retrofit.ApiResponse

data class OriginalStampReplyResponse(
        val data: Data
): ApiResponse() {

    data class Data(
            val reply: Reply
    )
    data class Reply(
            val original_stamp_reply_id: String,
            val object_id: String,
            val user_id: String,
            val family_id: String,
            val disabled: Boolean,
            val image_url: String,
            val post_date: String,
            val last_update: String
    )
}
