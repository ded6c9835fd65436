/*
 * Click listener for a calendar photo cell that passes the photo's day to the callback, ignoring
 * taps when the photo reports isFuture.
 */
package jp.sydatro.android.viewholder

import android.view.View
import jp.sydatro.android.struct.CalendarPhoto

internal class AlbumCalendarClickListener(
        val photo: CalendarPhoto, private val holder: AlbumCalendarViewHolder,
        private val onClickCallback: (Int) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!photo.isFuture()) {
            onClickCallback(photo.day)
        }
    }
}
