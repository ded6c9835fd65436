/*
 * Shows a banner popup; a tap on the banner opens a web page whose URL comes from Firebase Remote
 * Config. setViewContent rounds the corners of the tappable container and wires the banner. A tap
 * hides the popup through both PopupController and this popup, tracks the tap and starts
 * WebViewActivity with the configured URL.
 */
package jp.sydatro.android.util.popup

import android.content.Context
import android.content.Intent
import android.view.View

import jp.sydatro.android.R
import jp.sydatro.android.WNFirebaseRemoteConfig
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.lib.WNSimpleListener
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.tracker.PhotoDataTracker
import jp.sydatro.android.view.RoundClipFrameLayout

class PhotoDataPopup(context: Context, detailOpener: WNSimpleListener) : BasePopup(context, detailOpener) {

    override fun getPopupLayout(): Int {
        return R.layout.photo_data_popup
    }

    override fun setViewContent(view: View) {
        val tappable = view.findViewById<RoundClipFrameLayout?>(R.id.popupTappable)
        // Converts 5 dp to pixels so the corner looks the same on any screen density.
        tappable?.setCornerRadius(WNCommonUtil.convertDpToPixel(context, 5))

        view.findViewById<View>(R.id.photoDataPopUpBanner)?.let { photoDataPopUpBanner ->
            photoDataPopUpBanner.setOnClickListener {
                // Both the controller and this popup are told to hide before the page opens.
                PopupController.hidePopup()
                hide()
                PhotoDataTracker.trackTapPhotoDataPopupBanner()

                // The key is read when the banner is tapped, so the value held by the config at
                // that moment is used.
                val openUrl = SydatroApplication.firebaseRemoteConfig.config.getString(WNFirebaseRemoteConfig.Key.OnFinishedDlPhotoUrl.key)
                Intent(context, WebViewActivity::class.java).apply {
                    // The URL is passed under the extra key "url".
                    putExtra("url", openUrl)
                }.run {
                    context.startActivity(this)
                }
            }
        }
    }
}
