/*
 * Shows a month label row: bind writes the item's date string into month_label and ignores the
 * image, position and click listener.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import jp.sydatro.android.R

internal class MonthHolder(val context: Context, view: View) : MonthlyImageHolder(view) {
    private val textView: TextView = view.findViewById(R.id.month_label)

    override fun bind(item: MonthlyImage, position: Int, onClick: SelectPhotoByDatePager.OnClickListener?) {
        textView.text = item.date
    }
}
