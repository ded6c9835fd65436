/*
 * Holds one selectable photo's thumbnail source, locality, id and date.
 */
package jp.sydatro.android.adapter

import java.util.Calendar

data class SelectPhoto(
    val thumbnailUri: String,
    val isLocal: Boolean = false,
    val thumbNailId: Long? = null,
    val takenDate: Calendar
)
