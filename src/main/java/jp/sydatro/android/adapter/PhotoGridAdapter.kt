/*
 * Shows photos as square cells of side size, and hands each bind the full list, the position and
 * the click callback. With hasAddButton the count is one larger, so bind also receives position
 * photos.size, which is one past the last photo.
 */
package jp.sydatro.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.Photo
import jp.sydatro.android.viewholder.PhotoGridViewHolder

class PhotoGridAdapter(photos: List<Photo>, private val size: Int, private val hasAddButton: Boolean, private val onClick: (Int) -> Unit) : RecyclerView.Adapter<PhotoGridViewHolder>() {
    

    internal var photos: List<Photo> = photos

    fun update(newPhotos: List<Photo>) {
        this.photos = newPhotos
        // Redraws every cell, since no diff between the old and new lists is computed.
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PhotoGridViewHolder, position: Int) = holder.bind(photos, position, onClick)

    override fun getItemCount() = if (hasAddButton) photos.size + 1 else photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoGridViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_photo_grid_cell, parent, false)
        // Replaces the inflated layout's dimensions so that every cell is exactly size by size
        // pixels.
        view.layoutParams = ViewGroup.LayoutParams(size, size)
        return PhotoGridViewHolder(view, size)
    }
}
