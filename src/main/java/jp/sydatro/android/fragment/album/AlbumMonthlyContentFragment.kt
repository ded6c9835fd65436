/*
 * Shows one month's photos, chosen by the year and month arguments, in a wrapping Flexbox
 * RecyclerView, as tiles or as a day-by-day calendar depending on AlbumState.isTile.
 * onActivityCreated sets the layout manager, then the decoration, then the adapter. If no photos
 * are found locally, it asks AlbumLoader for that month and rebuilds the list in the callback.
 * While resumed the fragment listens on the event bus, and a toggle event swaps the decoration and
 * adapter without a new API request.
 */
package jp.sydatro.android.fragment.album

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.squareup.otto.Subscribe
import java.util.Calendar
import jp.sydatro.android.R
import jp.sydatro.android.activity.album.AlbumPhotoFromTileActivity
import jp.sydatro.android.adapter.AlbumCalendarAdapter
import jp.sydatro.android.adapter.AlbumTileAdapter
import jp.sydatro.android.event.EventToggleAlbumContent
import jp.sydatro.android.lib.AlbumLoader
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.model.Photo
import jp.sydatro.android.struct.CalendarPhoto
import jp.sydatro.android.util.AlbumCalendarDecoration
import jp.sydatro.android.util.AlbumTileDecoration
import jp.sydatro.android.util.Argument
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.album.AlbumCalendarCalculator
import jp.sydatro.android.util.album.AlbumState
import jp.sydatro.android.util.album.AlbumTileCalculator
import jp.sydatro.android.util.album.DailyCalendarDialog

class AlbumMonthlyContentFragment : Fragment() {

    internal val year: Int by Argument()
    internal val month: Int by Argument()

    /**
     * Kept across view recreation so onCreateView hands back the same RecyclerView instead of
     * inflating a new one.
     */
    private var content: RecyclerView? = null

    /**
     * Lazy so setDecoration always adds and removes the same instance; the first access needs an
     * attached activity.
     */
    private val tileDecoration: AlbumTileDecoration by lazy {
        AlbumTileDecoration(AlbumTileCalculator(activity!!))
    }
    private val calendarDecoration: AlbumCalendarDecoration by lazy {
        AlbumCalendarDecoration(AlbumCalendarCalculator(activity!!))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return content ?: (inflater.inflate(R.layout.fragment_album_monthly_content, null) as RecyclerView)
            .also { content = it }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        content?.layoutManager = FlexboxLayoutManager(activity).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.FLEX_START
            justifyContent = JustifyContent.FLEX_START
        }
        setDecoration()
        setAdapter(apiRequired = true)
    }

    override fun onResume() {
        super.onResume()
        EventBusHolder.get().register(this)
    }

    override fun onPause() {
        EventBusHolder.get().unregister(this)
        super.onPause()
    }

    private fun setDecoration() {
        // Both decorations are removed before one is added, and this is the only place that adds
        // them, so at most one is attached after any number of toggles.
        content?.apply {
            removeItemDecoration(tileDecoration)
            removeItemDecoration(calendarDecoration)
            addItemDecoration(
                if (AlbumState.isTile) tileDecoration
                else calendarDecoration
            )
        }
    }

    /**
     * Defaults to false so the loader callback's call cannot start another request if the month is
     * still empty.
     */
    private fun setAdapter(apiRequired: Boolean = false) {
        val photos = Photo.findPhotosIn(year, month)
        if (photos.isNotEmpty()) {
            // The adapter type follows AlbumState.isTile at the moment of the call, so a toggle
            // must call this again.
            content?.adapter = createAdapter(photos)
        } else if (apiRequired) {
            // 指定した年月に写真が一枚もない場合のみ API を呼び出す
            context?.let {
                val loader = AlbumLoader()
                loader.getAlbumPhotos(it, year, month) { setAdapter() }
            }
        }
    }

    private fun createAdapter(photos: List<Photo>): RecyclerView.Adapter<*> {
        return if (AlbumState.isTile) AlbumTileAdapter(photos, ::showSlideShow)
        else AlbumCalendarAdapter(getCalendarPhotos(photos), ::showDailyCalendarDialog)
    }

    /**
     * Builds one entry per day of the month, including days without photos; for a 30-day month
     * with photos only on day 3, day 3 holds the first matching photo and its count, and the other
     * 29 days hold null and 0.
     */
    private fun getCalendarPhotos(photos: List<Photo>): List<CalendarPhoto> {
        val calendarPhotos = mutableListOf<CalendarPhoto>()
        (1..Moment.getLastDay(year, month)).forEach { day ->
            val dailyPhotos = photos.filter {
                // Only the day of month is compared, and every day filters the whole list again.
                Moment.calendarFromStr(it.data_date)[Calendar.DAY_OF_MONTH] == day
            }
            calendarPhotos.add(CalendarPhoto(
                year,
                month,
                day,
                dailyPhotos.firstOrNull(),
                dailyPhotos.size
            ))
        }

        return calendarPhotos.toList()
    }

    /**
     * Otto delivers this only between onResume and onPause, while the fragment is registered.
     */
    @Subscribe
    fun toggle(event: EventToggleAlbumContent) {
        setDecoration()
        setAdapter()
    }

    /**
     * Passes the tapped tile position as firstPosition, together with the year and month, so the
     * slideshow can start there.
     */
    private fun showSlideShow(position: Int) {
        context?.let {
            val intent = Intent(it, AlbumPhotoFromTileActivity::class.java)
            intent.putExtra("year", year)
            intent.putExtra("month", month)
            intent.putExtra("firstPosition", position)
            startActivity(intent)
        }
    }

    private fun showDailyCalendarDialog(day: Int) {
        // Does nothing if the fragment is detached and has no context.
        context?.let {
            DailyCalendarDialog(it, year, month, day).show()
        }
    }
}
