/*
 * Shows one day's photos in the grid dialog, with an add button as an extra cell. Taps are posted
 * to the event bus as an add or show event for that date.
 */
package jp.sydatro.android.util.album

import android.content.Context
import jp.sydatro.android.R
import jp.sydatro.android.event.EventAddPhotoToCalendar
import jp.sydatro.android.event.EventShowCalendarPhoto
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.model.Photo

class DailyCalendarDialog(
        context: Context,
        val year: Int,
        val month: Int,
        val day: Int
) : PhotoGridDialog(context) {

    override fun hasAddButton() = true

    /**
     * The date parts are passed as strings into the R.string.text_date format.
     */
    override fun getTitle(): String = context.getString(R.string.text_date, year.toString(), month.toString(), day.toString())

    override fun findPhotos(): List<Photo> = Photo.findPhotosIn(year, month, day)

    override fun showPhotos(position: Int) {
        // Since hasAddButton is true, the final adapter cell is the add button. Every other
        // position is passed through as the photo index for that day.
        if (position == adapter.itemCount - 1) { // last cell is the add button
            EventBusHolder.get().post(EventAddPhotoToCalendar(year, month, day))
        } else {
            EventBusHolder.get().post(EventShowCalendarPhoto(year, month, day, position))
        }
    }
}
