/*
 * Binds album rows for a BaseAdapter-driven list. getView reuses a recycled row or inflates a new
 * one, and caches its child views in an AlbumHolder stored as the view tag. setContent then fills
 * that holder from the album at the position. Each bind loads the main photo's thumbnail with
 * Picasso and formats the creation date. It also queries the album's photos to toggle the
 * no-thumbnail marker and to fill the photo and video count texts through an overridable hook.
 * update swaps the list and forces a full redraw.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.lib.WNRoundImageView
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.getCountTexts

open class AlbumListAdapter(val context: Context, albums: List<Album>) : BaseAdapter() {

    var albums: List<Album> = albums
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView already carries the AlbumHolder tag set in createView, so only a
        // missing row is inflated.
        val createdView = convertView ?: createView(context)
        setContent(createdView, albums[position])
        return createdView
    }

    private fun createView(context: Context): View {
        // Inflated with a null parent, so the row root's layout params are not resolved against
        // the list.
        return LayoutInflater.from(context).inflate(R.layout.row_album_item, null).apply {
            tag = AlbumHolder.create(this)
        }
    }

    /**
     * The as? cast yields null for a view whose tag is not an AlbumHolder, and then nothing is
     * bound instead of throwing.
     */
    private fun setContent(view: View, album: Album) {
        (view.tag as? AlbumHolder)?.let { holder ->
            holder.image.setMask(R.drawable.mask_radius5)
            // A blank or absent thumbUrl is turned into null, which Picasso treats as no request
            // and shows the placeholder, whereas an empty string would be rejected.
            Picasso.get()
                    .load(album.findMainPhoto()?.thumbUrl?.takeUnless { it.isBlank() })
                    .placeholder(R.drawable.shape_round_white)
                    .into(holder.image)
            holder.title.text = album.title
            holder.date.text = context.getString(R.string.album_created_date, Moment.jStringFromDateString(album.create_date))
            // Photos are looked up on every bind, so the marker and counts reflect what is stored
            // for album_id when the row is drawn.
            val photos = Photo.findAllByAlbumId(album.album_id)
            holder.apply {
                noThumbnail.visibility = when {
                    photos.isEmpty() -> View.VISIBLE
                    else -> View.GONE
                }
                setCountTexts(this, photos)
            }
        }
    }

    /**
     * Open so subclasses can change how counts are shown; by default getCountTexts returns a pair
     * destructured into photo text and video text.
     */
    protected open fun setCountTexts(holder: AlbumHolder, photos: List<Photo>) {
        val (photoCountText, videoCountText) = photos.getCountTexts(context)
        holder.photoCount.text = photoCountText
        holder.videoCount.text = videoCountText
    }

    override fun getItem(position: Int): Album {
        return albums[position]
    }

    /**
     * Ids are positions, not album ids, so they do not follow an album across update.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return albums.size
    }

    fun update(newAlbums: List<Album>) {
        this.albums = newAlbums
        notifyDataSetChanged()
    }

    data class AlbumHolder(
            val image: WNRoundImageView,
            val noThumbnail: View,
            val title: TextView,
            val photoCount: TextView,
            val videoCount: TextView,
            val date: TextView) {
        companion object {
            fun create(view: View) = AlbumHolder(
                    image = view.findViewById(R.id.album_item_image),
                    noThumbnail = view.findViewById(R.id.album_item_no_thumbnail),
                    title = view.findViewById(R.id.album_item_title),
                    photoCount = view.findViewById(R.id.album_item_photo_count),
                    videoCount = view.findViewById(R.id.album_item_video_count),
                    date = view.findViewById(R.id.album_item_date))
        }
    }
}
