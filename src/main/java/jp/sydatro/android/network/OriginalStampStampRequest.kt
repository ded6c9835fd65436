/*
 * Pairs a stamp group name with a stamp number held as a string.
 */
package jp.sydatro.android.network

data class OriginalStampStampRequest(
    val stamp_group_name: String,
    val number: String
)
