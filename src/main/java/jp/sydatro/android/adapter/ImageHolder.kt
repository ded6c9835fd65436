/*
 * Binds one photo cell of the photo-by-date list. Local images are loaded by thumbnail id through
 * a DownloadDelegate that runs a LocalImageLoadTask, and remote images are loaded from their
 * thumbnail URI with Picasso. The ImageView tag acts as a marker: the delegate sets it to the id
 * it is loading and only draws a finished bitmap while the tag is non-null. Remote binds clear the
 * tag. The delegate is a public property set from outside, so local thumbnails load only after it
 * has been assigned.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.lib.LocalImageLoadDelegate
import jp.sydatro.android.lib.LocalImageLoadTask

class ImageHolder(val context: Context, view: View) : MonthlyImageHolder(view) {
    val imageView = view.findViewById<ImageView>(R.id.imageView)


    override fun bind(data: MonthlyImage, position: Int, onClick: SelectPhotoByDatePager.OnClickListener?) {
        val image = data.image
        if (image != null) {
            if (image.isLocal) {
                image.thumbNailId?.let {
                    downloadDelegate?.loadThumbnail(it)
                }
            } else {
                // Clearing the tag makes a later onDownLoaded skip drawing, when the delegate
                // wraps this same ImageView, so a late local thumbnail does not cover the remote
                // image.
                imageView.tag = null
                // With an empty URI nothing is loaded, and the view keeps whatever it showed
                // before.
                if (image.thumbnailUri.isNotEmpty()) {
                    Picasso.get().load(image.thumbnailUri)
                            .fit().centerCrop()
                            .placeholder(R.drawable.shape_round_white)
                            .into(imageView)
                }
            }
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClick?.onClick(image)
                }
            })
        } else {
            // A month-bar item has no image, so the click is removed but the drawn picture is left
            // as is.
            imageView.setOnClickListener(null)
        }
    }

    /**
     * While this is null, local images are not loaded at all.
     */
    var downloadDelegate: DownloadDelegate? = null

    class DownloadDelegate(val imageView: ImageView, val context: Context) : LocalImageLoadDelegate {

        private var downloadTask: LocalImageLoadTask? = null

        fun loadThumbnail(id: Long) {
            // The view is blanked and tagged before the new task starts, so the old thumbnail is
            // not shown while the new one loads.
            imageView.setImageResource(android.R.color.transparent)
            imageView.tag = id
            // Any earlier task of this delegate is asked to cancel, and only the newest task is
            // kept in downloadTask.
            downloadTask?.cancel(true)
            downloadTask = LocalImageLoadTask(this, id, context)
            downloadTask?.execute()
        }

        override fun onDownLoaded(bitmap: Bitmap?) {
            // Any non-null tag passes; the tag is not compared with the id that was loaded.
            if (imageView.tag != null) imageView.setImageBitmap(bitmap)
        }
    }

}
