/*
 * Album list for photo books that shows only each album's photo count and hides the video count
 * field.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.View

import jp.sydatro.android.R
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.getCounts

open class PhotoBookAlbumListAdapter(context: Context, albums: List<Album>) : AlbumListAdapter(context, albums) {

    override fun setCountTexts(holder: AlbumHolder, photos: List<Photo>) {
        // Destructuring keeps just the first component of getCounts' result, which is used as the
        // photo count.
        val (photoCount) = photos.getCounts()
        holder.photoCount.text = context.getString(R.string.album_size_suffix, photoCount)
        holder.videoCount.visibility = View.GONE
    }
}
