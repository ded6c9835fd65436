/*
 * Row model for a child list: an optional child, a mutable selection flag and the kind of row.
 */
package jp.sydatro.android.adapter

import jp.sydatro.android.model.store.Child

data class StoreChildListRowItem(val child: Child?, var isSelected: Boolean, val viewType: ViewType) {

    enum class ViewType constructor(val type: Int) {
        CHILD(0),
        NOTHING(1),
        HEAD(2),
        BOTTOM(3)
    }
}
