/*
 * Binds a month header in a flat album selection list, where each month item is followed by its
 * photos until the next month item. The checkbox shows whether that whole run is selected. Tapping
 * it hands the view and a toggle action to onClick, which decides whether to run the action.
 */
package jp.sydatro.android.viewholder

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import jp.sydatro.android.R
import jp.sydatro.android.struct.SelectableItem
import jp.sydatro.android.struct.SelectableMonth
import jp.sydatro.android.struct.getMonth

class AlbumSelectionMonthBarViewHolder(
    val context: Context, view: View
) : AlbumSelectionViewHolder(view) {
    private val date = view.findViewById<TextView>(R.id.album_selection_month)
    private val check = view.findViewById<CompoundButton>(R.id.album_selection_monthly_check)

    override fun bind(
        items: List<SelectableItem>,
        position: Int,
        onClick: (View, () -> Unit) -> Unit?
    ) {
        val month = items.getMonth(position)
        date.text = month?.date
        check.isChecked = areAllCheckedInMonth(items, position)
        check.setOnClickListener {
            onClick(it) {
                toggleAllInMonth(items, position)
            }
        }
    }

    /**
     * position 番目の月要素の月にある写真がすべてチェックされているか
     */
    private fun areAllCheckedInMonth(items: List<SelectableItem>, position: Int): Boolean {
        for (i in position + 1 until items.size) {
            if (items[i] is SelectableMonth) {
                // Reaching the next month ends the run, so a month with no items counts as all
                // checked.
                return true
            }
            if (!items[i].selected) {
                return false
            }
        }
        return true
    }

    private fun toggleAllInMonth(items: List<SelectableItem>, position: Int) {
        for (i in position + 1 until items.size) {
            if (items[i] is SelectableMonth) {
                return
            }
            // Sets each item in the month to the checkbox state at the moment the action runs,
            // stopping at the next month item.
            items[i].selected = check.isChecked
        }
    }
}
