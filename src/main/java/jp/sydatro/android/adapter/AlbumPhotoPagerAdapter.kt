/*
 * Pages through photos full-screen. instantiateItem inflates one page per position, loads the "l"
 * size image into a zoomable PhotoView, and reveals a play button only for movies. Taps on the
 * photo and on the play button are posted as events on the shared bus. The inflated root view is
 * the page key, which isViewFromObject matches and destroyItem removes.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import uk.co.senab.photoview.PhotoView
import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.event.EventStartVideo
import jp.sydatro.android.event.EventTogglePhotoInfo
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.model.Photo

class AlbumPhotoPagerAdapter(val context: Context, photos: List<Photo>) : PagerAdapter() {
    var photos: List<Photo> = photos

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return photos.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val root = LayoutInflater.from(context).inflate(R.layout.view_album_photo_with_play_button, null)
        root.findViewById<PhotoView>(R.id.album_photo_view).apply {
            // A blank URL becomes null, so Picasso skips the request instead of rejecting an empty
            // path.
            Picasso.get().load(photos[position].getUrl("l").takeUnless { it.isBlank() }).into(this)
            setOnViewTapListener { _, _, _ ->
                EventBusHolder.get().post(EventTogglePhotoInfo())
            }
            // For non-movies the play button is left at the layout's own visibility and gets no
            // listener.
            if (photos[position].isMovie) {
                root.findViewById<View>(R.id.album_video_play_button).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        EventBusHolder.get().post(EventStartVideo())
                    }
                }
            }
        }
        // The page must be added to the container here; the pager only tracks the returned key.
        container.addView(root)
        return root
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as? View)
    }
}
