/*
 * Groups a stamp request, an image request and a uuid string.
 */
package jp.sydatro.android.network

data class OriginalStampRequest(
    val stamp: OriginalStampStampRequest,
    val image: OriginalStampImageRequest,
    val uuid: String
)
