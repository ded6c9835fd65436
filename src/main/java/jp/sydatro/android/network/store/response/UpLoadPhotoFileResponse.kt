package jp.sydatro.android.network.store.response

import com.google.gson.annotations.SerializedName

/**
 * 写真登録用params
 */
data class UpLoadPhotoFileResponse(
    @SerializedName("s3headpath")
    val s3HeadPath: String,
    @SerializedName("s3filename")
    val s3FileName: String
)
