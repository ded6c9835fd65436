/*
 * Delivers a single photobook URL string inside a data payload.
 */
package jp.sydatro.android.model.retrofit

data class GetPhotoBookUrlResponse(val data: Data) : ApiResponse() {
    data class Data(val photobook_url: String)
}
