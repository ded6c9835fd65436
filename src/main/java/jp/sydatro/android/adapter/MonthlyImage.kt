package jp.sydatro.android.adapter

import jp.sydatro.android.struct.SelectableItem

data class MonthlyImage(val image: OriginalStampImage?, val date: String, val isLocal: Boolean) : SelectableItem() {
    override val type: Int get() {
        // Entries without an image report type 1, entries with one type 0.
        return if (image == null) 1 else 0
    }
}
