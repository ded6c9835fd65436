/*
 * Groups degree, crop, offset and zoom; background is an empty string unless given.
 */
package jp.sydatro.android.network

data class OriginalStampParameter(
        val degree: Float,
        val crop: OriginalStampCropRequest,
        val offset: OriginalStampOffsetRequest,
        val zoom: Float,
        val background: String = ""
)
