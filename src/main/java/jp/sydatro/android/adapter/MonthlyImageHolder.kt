/*
 * Base for the rows of a month-grouped photo picker; each subclass fills its view from a
 * MonthlyImage, its position and an optional listener.
 */
package jp.sydatro.android.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 日付順の写真選択 (SelectPhotoByDateAdapter) の行: 写真 (ImageHolder) か月の見出し (MonthHolder)。
 */
abstract class MonthlyImageHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: MonthlyImage, position: Int, onClick: SelectPhotoByDatePager.OnClickListener?)
}
