/*
 * Pairs an optional image with a date; a null image makes the item a month-bar row.
 */
package jp.sydatro.android.adapter

import jp.sydatro.android.struct.SelectableItem

data class MonthlyImage(val image: OriginalStampImage?, val date: String, val isLocal: Boolean) : SelectableItem() {
    override val type: Int get() {
        return if (image == null) TYPE_MONTH_BAR else TYPE_PHOTO
    }
}
