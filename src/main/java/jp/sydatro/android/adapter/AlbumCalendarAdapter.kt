package jp.sydatro.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.struct.CalendarPhoto
import jp.sydatro.android.viewholder.AlbumCalendarViewHolder

/**
 * The holder gets the whole list plus the position, and onClick receives the day of the tapped
 * cell (future days are not reported).
 */
class AlbumCalendarAdapter(photos: List<CalendarPhoto>, val onClick: (day: Int) -> Unit) : RecyclerView.Adapter<AlbumCalendarViewHolder>() {

    var photos: List<CalendarPhoto> = photos

    override fun onBindViewHolder(holder: AlbumCalendarViewHolder, position: Int) {
        holder.bind(photos, position, onClick)
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumCalendarViewHolder {
        return AlbumCalendarViewHolder(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.view_album_calendar, parent, false))
    }

    /**
     * Swaps in the new list and redraws every cell; no per-item change is reported, so cell
     * animations do not run.
     */
    fun update(newPhotos: List<CalendarPhoto>) {
        this.photos = newPhotos
        notifyDataSetChanged()
    }
}
