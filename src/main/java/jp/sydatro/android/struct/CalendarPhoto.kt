/*
 * Describes one day cell of a photo calendar, with an optional photo and a count, and picks a
 * placeholder by whether the day is in the future.
 */
package jp.sydatro.android.struct

import java.util.Calendar
import jp.sydatro.android.R
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.day
import jp.sydatro.android.util.month
import jp.sydatro.android.util.year

data class CalendarPhoto(val year: Int, val month: Int, val day: Int, val photo: Photo?, val count: Int) {

    /**
     * Takes the photo's "m" URL and treats a blank one like a missing one.
     */
    val url: String?
        get() {
            return photo?.getUrl("m")?.run {
                if (this.isBlank()) null else this
            }
        }

    fun isToday(): Boolean {
        val today: Calendar = Calendar.getInstance()
        val cal = Moment.createCalendar(year, month, day)

        return Moment.isSameDay(today, cal)
    }

    /**
     * Today is rebuilt from its year, month and day, as the cell's date is, so a cell dated today
     * is not in the future.
     */
    fun isFuture(): Boolean {
        val cal = Moment.createCalendar(year, month, day)
        val today: Calendar = Calendar.getInstance()
        val today_no_time = Moment.createCalendar(today.year, today.month, today.day)
        return cal.compareTo(today_no_time) > 0
    }

    val placeHolderId: Int
        get() = if (isFuture()) R.drawable.btn_add_calendar_photo_future else R.drawable.btn_add_calendar_photo_today
}
