/*
 * Fills one day cell of the album calendar: bind sizes the cell and a square image to the width
 * AlbumCalendarCalculator gives, and shows the day number, today's marker and a photo count. It
 * loads the day's photo through Picasso, or shows the photo's placeholder when it has no URL.
 */
package jp.sydatro.android.viewholder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.struct.CalendarPhoto
import jp.sydatro.android.util.album.AlbumCalendarCalculator

class AlbumCalendarViewHolder(val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    private val cell: View = view
    private val dayText = view.findViewById<TextView>(R.id.album_calendar_day)
    private val image = view.findViewById<ImageView>(R.id.album_calendar_image)
    private val today = view.findViewById<View>(R.id.album_calendar_today)
    private val countText = view.findViewById<TextView>(R.id.album_calendar_count)

    /**
     * Built on first bind; the context must be an Activity or the cast fails.
     */
    private val calculator by lazy {
        AlbumCalendarCalculator(context as Activity)
    }

    internal fun bind(photos: List<CalendarPhoto>, position: Int, onClick: (Int) -> Unit) {
        val photo = photos[position]
        val size = calculator.calcSize()
        cell.layoutParams = cell.layoutParams.apply { width = size }
        image.layoutParams = image.layoutParams.apply {
            width = size
            height = size
        }

        dayText.text = photo.day.toString()
        today.visibility = if (photo.isToday()) View.VISIBLE else View.GONE

        // 写真がない日は追加ボタン (未来の日付は無効の画像)
        val url = photo.url
        if (url == null) {
            // Cancelling first stops an earlier load for this recycled view from replacing the
            // placeholder when it completes.
            Picasso.get().cancelRequest(image)
            image.setImageResource(photo.placeHolderId)
        } else {
            Picasso.get().load(url).resize(size, size).centerCrop().into(image)
        }
        countText.text = photo.count.toString()
        // A count of zero hides the number.
        countText.visibility = if (photo.count > 0) View.VISIBLE else View.GONE

        image.setOnClickListener(AlbumCalendarClickListener(photo, this, onClick))
    }
}
