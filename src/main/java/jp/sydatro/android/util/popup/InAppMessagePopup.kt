/*
 * Works like ImagePopup but also reports to Firebase In-App Messaging display callbacks. It
 * forwards hide and close events to lambdas given to the constructor. A successful load shows the
 * close button and records an impression. A failed load reports an image fetch error and then
 * hides. When callback is null, reporting is skipped and display works the same.
 */
package jp.sydatro.android.util.popup

import android.content.Context
import android.view.View

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.lib.RoundedTransform
import jp.sydatro.android.lib.WNSimpleListener

class InAppMessagePopup(
    context: Context,
    val url: String,
    val callback: FirebaseInAppMessagingDisplayCallbacks?,
    private val onHide: () -> Unit = {},
    private val onClose: () -> Unit = {},
    listener: WNSimpleListener?
) : BasePopup(context, listener) {
    companion object {
        private const val IMAGE_RADIUS = 20
    }

    // The constructor lambdas replace BasePopup's hooks, and their defaults do nothing.
    override fun onHide() = onHide.invoke()

    override fun onClose() = onClose.invoke()

    override fun getPopupLayout(): Int = R.layout.view_image_popup

    override fun setViewContent(view: View) {
        Picasso.get().load(url)
            .transform(RoundedTransform(IMAGE_RADIUS, 0))
            .fit().centerInside()
            .into(view.findViewById(R.id.popup_clickable), object : Callback {
                override fun onSuccess() {
                    view.findViewById<View>(R.id.popup_close_button).visibility = View.VISIBLE
                    // The impression is counted when the image is on screen, not when the popup
                    // opens.
                    callback?.impressionDetected()
                }

                override fun onError(e: Exception?) {
                    // The error is reported before hide, so Firebase gets the failure reason
                    // before the hide hook runs.
                    callback?.displayErrorEncountered(FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason.IMAGE_FETCH_ERROR)
                    hide()
                }
            })
    }
}
