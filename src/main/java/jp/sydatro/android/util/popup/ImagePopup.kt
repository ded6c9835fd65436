/*
 * Shows one remote image with rounded corners in a BasePopup. getPopupLayout supplies the layout,
 * and setViewContent loads the url with Picasso into the clickable view. The close button appears
 * only after the image arrives, and a failed load hides the whole popup.
 */
package jp.sydatro.android.util.popup

import android.content.Context
import android.view.View

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.lib.RoundedTransform
import jp.sydatro.android.lib.WNSimpleListener

class ImagePopup(context: Context, val url: String, listener: WNSimpleListener) : BasePopup(context, listener) {

    companion object {
        /**
         * Corner radius handed to RoundedTransform.
         */
        private const val IMAGE_RADIUS = 20
    }

    override fun getPopupLayout(): Int {
        return R.layout.view_image_popup
    }

    override fun setViewContent(view: View) {
        Picasso.get().load(url)
                .transform(RoundedTransform(IMAGE_RADIUS, 0))
                .fit().centerInside()
                .into(view.findViewById(R.id.popup_clickable), object : Callback {
                    override fun onSuccess() {
                        // Until the load succeeds the popup has no close button, so an unfinished
                        // image can't be dismissed this way.
                        view.findViewById<View>(R.id.popup_close_button).visibility = View.VISIBLE
                    }

                    override fun onError(e: Exception?) {
                        hide()
                    }
                })
    }
}
