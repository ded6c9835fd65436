/*
 * Shows Photo tiles, handing each holder the whole list, its position and the Int-taking onClick
 * callback; update swaps in a new list.
 */
package jp.sydatro.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.sydatro.android.R
import jp.sydatro.android.model.Photo
import jp.sydatro.android.viewholder.AlbumTileViewHolder

class AlbumTileAdapter(
    var photos: List<Photo>,
    val onClick:(Int) -> Unit) : RecyclerView.Adapter<AlbumTileViewHolder>() {

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumTileViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AlbumTileViewHolder(parent.context, inflater.inflate(R.layout.view_album_tile, parent, false))
    }

    override fun onBindViewHolder(holder: AlbumTileViewHolder, position: Int) {
        holder.bind(photos, position, onClick)
    }

    /**
     * Only the reference is replaced, with no diff, so every tile rebinds; later changes to the
     * passed list are seen here.
     */
    fun update(newPhotos: List<Photo>) {
        this.photos = newPhotos
        notifyDataSetChanged()
    }
}
