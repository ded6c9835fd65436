/*
 * Pairs an image string named base64 with its OriginalStampParameter.
 */
package jp.sydatro.android.network

data class OriginalStampImageRequest(
        val base64: String,
        val parameter: OriginalStampParameter
)
