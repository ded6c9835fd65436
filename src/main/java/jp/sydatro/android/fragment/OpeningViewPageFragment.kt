/*
 * Shows one pager page's background image. It reads the page number and URL from the fragment
 * arguments and loads the URL with Picasso into the layout's ImageView. When the download fails or
 * the URL is empty, it falls back to a bundled drawable that it looks up by name.
 */
package jp.sydatro.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNFragment

class OpeningViewPageFragment : WNFragment() {
    private val TAG = javaClass.simpleName

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_opening_view_page, container, false)
        val imageView = view.findViewById<ImageView>(R.id.imageView)
        // getInt and getString return their defaults when a key is missing, so position and
        // imageUrl are null only when the fragment has no arguments bundle at all.
        val position = arguments?.getInt("page", 0)
        val imageUrl = arguments?.getString("imageUrl", "")
        if (position != null && imageUrl != null) {
            val pos = position
            val fallback = object : Callback {
                override fun onSuccess() {
                }

                override fun onError(e: Exception?) {
                    // 背景画像の取得ができない時のフォールバック。次ページの画像がなければ1枚目の画像を表示させる。
                    val fallbackPos = if (getImageId(pos + 1) <= 0) {
                        null
                    } else {
                        pos + 1
                    }
                    Picasso.get().load(getImageId(fallbackPos ?: 1)).into(imageView)
                }
            }
            // A page with no URL (the list is empty or shorter than the pager) shows its bundled
            // image, as a failed download does: Picasso refuses an empty path.
            if (imageUrl.isEmpty()) fallback.onError(null) else Picasso.get().load(imageUrl).into(imageView, fallback)
        }
        return view
    }

    /**
     * Resolves img_opening_pager_<page> by name at runtime. It returns -1 without an attached
     * activity, and getIdentifier gives 0 for an unknown name, so callers test for <= 0.
     */
    private fun getImageId(page: Int): Int {
        val activity = activity ?: return -1
        return activity.resources.getIdentifier(
            "img_opening_pager_$page",
            "drawable",
            activity.packageName
        )
    }
}
