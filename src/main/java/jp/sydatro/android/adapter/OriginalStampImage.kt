/*
 * Describes a stamp image by URIs; the preview URI swaps "/photo/m/" for "/photo/p/" in the
 * thumbnail URI.
 */
package jp.sydatro.android.adapter

data class OriginalStampImage(
        val uri: String,
        val thumbnailUri: String,
        val isLocal: Boolean = false,
        val thumbNailId: Long? = null // TODO sealed class など使ってまとめるべきか
) {
    fun getPreviewImageUri(): String = thumbnailUri.replace("/photo/m/", "/photo/p/")
}
