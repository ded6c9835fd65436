/*
 * Holds crop position as floats and crop size as integers.
 */
package jp.sydatro.android.network

data class OriginalStampCropRequest(
        val x: Float,
        val y: Float,
        val height: Int,
        val width: Int
)
