/*
 * Holds a float x and y offset for OriginalStampParameter.
 */
package jp.sydatro.android.network

data class OriginalStampOffsetRequest(
        val x: Float,
        val y: Float
)
