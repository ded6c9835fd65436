/*
 * Entry page for the photo book section: it inflates a fixed layout and wires two views to open
 * activities. The create button opens PhotoBookAlbumListActivity and the photoBookLPRow row opens
 * PhotoBookAboutActivity; if either view is absent from the layout, the ?. call skips its
 * listener.
 */
package jp.sydatro.android.fragment.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.sydatro.android.R
import jp.sydatro.android.activity.album.PhotoBookAboutActivity
import jp.sydatro.android.activity.album.PhotoBookAlbumListActivity

class PhotoBookTopFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_photo_book_top, container, false)
        rootView.findViewById<View>(R.id.createPhotoBookButton)?.setOnClickListener {
            // Each click starts the activity with no extras and no result is awaited.
            val intent = Intent(context, PhotoBookAlbumListActivity::class.java)
            startActivity(intent)
        }
        rootView.findViewById<View>(R.id.photoBookLPRow)?.setOnClickListener {
            val intent = Intent(context, PhotoBookAboutActivity::class.java)
            startActivity(intent)
        }
        return rootView
    }

}
