/*
 * Binds one grid cell's image. Remote photos load through Picasso by URL. Local photos go through
 * an optional DownloadDelegate, which runs a LocalImageLoadTask by media id and sets the resulting
 * bitmap.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.lib.LocalImageLoadDelegate
import jp.sydatro.android.lib.LocalImageLoadTask

class SelectPhotoHolder(val context: Context, val view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.stamp_image)
    /**
     * Must be set for local images to load; while it is null, bind(Long) does nothing.
     */
    var downloadDelegate: DownloadDelegate? = null

    internal fun bind(photo: OriginalStampImage) {
        if (photo.isLocal) {
            photo.thumbNailId?.let {
                bind(it)
            }
        } else {
            // An empty URL starts no load, so the ImageView keeps whatever it showed before.
            if (photo.thumbnailUri != "") {
                Picasso.get()
                    .load(photo.thumbnailUri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.shape_round_white)
                    .into(imageView)
            }
        }
    }

    internal fun bind(id: Long) {
        downloadDelegate?.loadThumbnail(id)
    }

    class DownloadDelegate(val imageView: ImageView, val context: Context) :
        LocalImageLoadDelegate {
        var downloadTask: LocalImageLoadTask? = null

        fun loadThumbnail(id: Long) {
            // The view is cleared first and any earlier task is cancelled, so a late result for a
            // previously bound id cannot overwrite this one in a recycled cell.
            imageView.setImageResource(android.R.color.transparent)
            downloadTask?.cancel(true)
            downloadTask = LocalImageLoadTask(this, id, context)
            downloadTask?.execute()
        }

        override fun onDownLoaded(bitmap: Bitmap?) {
            imageView.setImageBitmap(bitmap)
        }
    }

}
