/*
 * Wraps a list of replies in the data payload of an ApiResponse.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.post.Reply

data class GetRepliesResponse(val data: Data) : ApiResponse() {
    data class Data(val replies: List<Reply>)
}
