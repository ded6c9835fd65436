/*
 * Wraps one path string as an immutable value.
 */
package jp.sydatro.android.network

data class OriginalStampResponse(
    val path: String
)
