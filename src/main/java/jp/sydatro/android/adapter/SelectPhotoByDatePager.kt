/*
 * Builds one page of a month-grouped photo picker. onCreateView picks a data source from the page
 * argument. Each set*Photos method turns its source into a flat list of MonthlyImage rows: a
 * header row for each month, followed by one row per photo. It hands that same list to both the
 * grid layout manager and the adapter. The host receives taps and flings by implementing the
 * nested listener interfaces, which onAttach picks up and onDetach drops.
 */
package jp.sydatro.android.adapter

import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.sydatro.android.R
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.struct.SelectableItem
import jp.sydatro.android.util.FileSystem
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.month
import jp.sydatro.android.util.year

/**
 * Fragment for one picker page: page 0 lists Sydatro photos (excluding movies), any other page
 * lists images on the device, both grouped under month headers.
 */
class SelectPhotoByDatePager : Fragment() {

    var photoListView: RecyclerView? = null

    private var clickListener: OnClickListener? = null
    private var scrollListener: OnScrollListener? = null

    /**
     * Used only to parse Photo.data_date for month grouping; SimpleDateFormat.parse throws
     * ParseException on a string that does not match this pattern.
     */
    private val dateTimeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)

    companion object {
        // Bundle key for the page index that onCreateView reads.
        val PAGE = "PAGE"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Null when the fragment has no arguments, which the when below sends to the else branch
        // (device images); a bundle lacking PAGE yields 0 and shows Sydatro photos.
        val pageNumber = arguments?.getInt(PAGE, 0)
        val view = inflater.inflate(R.layout.fragment_calendar_photo_select, container, false)
        when (pageNumber) {
            0 -> setSydatroPhotos(view)
            else -> setLocalPhotos(view)
        }
        // Reassigned after the set*Photos call so the field holds the view even when
        // setLocalPhotos skips its work because the content resolver is null.
        photoListView = view.findViewById(R.id.select_photo_tab_content)
        // The fling hook is installed only if a scroll listener is present at view creation;
        // onAttach runs earlier in the lifecycle, so a host implementing OnScrollListener is
        // already stored.
        scrollListener?.let { listener ->
            photoListView?.setOnFlingListener(object : RecyclerView.OnFlingListener() {
                override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                    // This is -1 when the layout manager is missing or of another type, and also
                    // when no item is completely visible.
                    val index = (photoListView?.layoutManager as? PhotoSelectGridLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                    listener.onScroll(velocityX, velocityY, index)
                    // Returning false leaves the fling unconsumed, so RecyclerView still performs
                    // its normal fling scroll after the listener is told.
                    return false
                }
            })
        }
        return view
    }

    private fun setLocalPhotos(view: View) {
        context?.contentResolver?.let { resolver: ContentResolver ->
            val cursor = resolver.query(
                FileSystem.getImageContentUri(),
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN
                ),
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            )
            val photos = arrayListOf<SelectPhoto>()
            cursor?.run {
                // An empty cursor is mapped to null so the do-while below, which reads a row
                // before testing moveToNext, never runs on zero rows; the cursor is still closed
                // afterwards.
                if (count == 0) {
                    return@run null
                } else {
                    return@run cursor
                }
            }?.let { cursor ->
                val columnIndex_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val columnIndex_id = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                val columnIndex_date = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                cursor.moveToFirst()
                do {
                    val path = cursor.getString(columnIndex_data)
                    val thumbnailId: Long = cursor.getLong(columnIndex_id)
                    val takenDate = cursor.getLong(columnIndex_date)
                    val takenCal = Calendar.getInstance().apply {
                        timeInMillis = takenDate
                    }
                    // Rows whose DATA column is null are skipped and produce no cell.
                    path?.let {
                        photos.add(
                            SelectPhoto(
                                path,
                                true,
                                thumbnailId,
                                takenCal
                            )
                        )
                    }
                } while (cursor.moveToNext())
            }
            cursor?.close()
            val items = arrayListOf<MonthlyImage>()
            // groupBy keeps keys in first-seen order, so months follow the DATE_MODIFIED DESC
            // order of the query while membership uses DATE_TAKEN; an image taken in March but
            // modified most recently puts the March header first.
            photos.groupBy {
                val calendar = it.takenDate
                return@groupBy "${calendar.year}年${calendar.month}月"
            }.forEach { date ->
                items.add(
                    MonthlyImage(
                        null,
                        date.key,
                        true
                    )
                )
                items.addAll(
                    date.value.map {
                        MonthlyImage(
                            OriginalStampImage(
                                it.thumbnailUri,
                                it.thumbnailUri,
                                true,
                                it.thumbNailId
                            ),
                            "",
                            true
                        )
                    }
                )

            }
            photoListView = view.findViewById(R.id.select_photo_tab_content)
            context?.apply {
                // The same items list backs the span lookup and the adapter, so both agree on
                // which position is a month bar.
                photoListView?.layoutManager = PhotoSelectGridLayoutManager(this, items)
                photoListView?.adapter = SelectPhotoByDateAdapter(this, items, clickListener)
            }
        }
    }

    private fun setSydatroPhotos(view: View) {
        val photos = ModelBase.loadAll(Photo::class.java)
            .filterNot { it.isMovie }
            .sortedBy { Moment.dateFromString(it.data_date).time * -1 }
        val items = arrayListOf<MonthlyImage>()
        photos.groupBy {
            val calendar = Calendar.getInstance().apply {
                // Grouping parses with dateTimeFormatter rather than Moment.dateFromString used by
                // the sort, so data_date must also match yyyy-MM-dd HH:mm:ss here.
                time = dateTimeFormatter.parse(it.data_date)
            }
            return@groupBy "${calendar.year}年${calendar.month}月"
        }.forEach { date ->
            items.add(
                MonthlyImage(
                    null,
                    date.key,
                    false
                )
            )
            items.addAll(
                date.value.map {
                    // Unlike local rows, these cells pass no thumbnail id; the image comes from
                    // the photo's URLs.
                    MonthlyImage(
                        OriginalStampImage(
                            it.getUrl("l"),
                            it.thumbUrl,
                            false
                        ),
                        "",
                        false
                    )
                }
            )
        }

        photoListView = view.findViewById(R.id.select_photo_tab_content)
        context?.apply {
            photoListView?.layoutManager = PhotoSelectGridLayoutManager(this, items)
            photoListView?.adapter = SelectPhotoByDateAdapter(this, items, clickListener)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is stored as either listener only if it implements that interface; otherwise
        // taps or flings go unreported.
        if (context is OnClickListener) {
            clickListener = context
        }
        if (context is OnScrollListener) {
            scrollListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a detached host.
        clickListener = null
        scrollListener = null
    }

    interface OnClickListener {
        fun onClick(thumbnailPhoto: OriginalStampImage)
    }

    interface OnScrollListener {
        /**
         * firstPosition is the first completely visible adapter position, or -1 when it is
         * unknown.
         */
        fun onScroll(scrollX: Int, scrollY: Int, firstPosition: Int = -1)
    }

    /**
     * Four-column grid whose span lookup indexes the same items list the adapter shows; a month
     * bar at any position returns spanCount, 4, so it fills a row by itself.
     */
    internal class PhotoSelectGridLayoutManager(context: Context, items: List<SelectableItem>) :
        GridLayoutManager(context, 4) {
        init {
            // Items of type 1 span the whole row; all others take a single cell
            spanSizeLookup = object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (items[position].type) {
                        SelectableItem.TYPE_MONTH_BAR -> spanCount
                        else -> 1
                    }
                }
            }
        }

    }
}
