/*
 * Announces a new app version either as the web page at version.url or, when that url is blank, as
 * a plain message view. It can also add a button that leads to Google Play. setViewContent picks
 * the mode and then adds the review prompt. onShow saves the version and tracks an impression.
 * onHide hands control back to PopupController so that it can show another popup.
 */
package jp.sydatro.android.util.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.sydatro.android.R
import jp.sydatro.android.event.EventGoToGooglePlay
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.struct.VersionInfo
import jp.sydatro.android.util.VersionControl
import jp.sydatro.android.util.puree.tracker.EventTracker

class NewVersionPopup(context: Context, private val version: VersionInfo) : WebViewPopup(context, version.url) {
    companion object {
        private const val KEY_VERSION = "version"
        private const val EVENT_IMP = "NewVersionPopupImp"
        private const val EVENT_REVIEW = "NewVersionPopupTapReview"
    }

    /**
     * Version name of the installed app, sent with both tracked events; it is null when the
     * package manager or its info is missing.
     */
    private val versionName: String?
        get() = (context.packageManager?.getPackageInfo(context.packageName, 0))?.versionName

    override fun setViewContent(view: View) {
        // If the layout has no popup_content, nothing is set up, including the review prompt.
        view.findViewById<ViewGroup>(R.id.popup_content)?.let { content ->
            if (isWebViewPopup) {
                super.setViewContent(view)
            } else {
                setMessageContents(view, content)
            }
            if (version.has_review_prompt) {
                setReviewPrompt(content)
            }
        }
    }

    /**
     * A url that is empty or only spaces selects message mode.
     */
    private val isWebViewPopup: Boolean get() = version.url.isNotBlank()

    override fun onShow() {
        // Runs on every show, before the impression is tracked.
        VersionControl.saveNewVersion(context)
        EventTracker(EVENT_IMP)
            .addParam(KEY_VERSION, versionName)
            .track()
    }

    override fun onHide() {
        PopupController.showPopup(context)
    }

    private fun setMessageContents(popup: View, content: ViewGroup) {
        // Message mode hides the web view, its top and bottom covers and the standard close
        // button; the message layout brings its own close button instead.
        content.findViewById<View>(R.id.popup_webview)?.visibility = View.GONE
        content.findViewById<View>(R.id.popup_cover_top)?.visibility = View.GONE
        content.findViewById<View>(R.id.popup_cover_bottom)?.visibility = View.GONE
        popup.findViewById<View>(R.id.popup_close_button)?.visibility = View.GONE
        val message = LayoutInflater.from(context).inflate(R.layout.view_version_popup_message, content, false)
        message.findViewById<TextView>(R.id.version_popup_message)?.text = version.message
        message.findViewById<View>(R.id.popup_close_button_on_message)?.setOnClickListener {
            hide()
        }
        content.addView(message)
    }

    private fun setReviewPrompt(content: ViewGroup) {
        // In web mode the bottom cover is hidden and the review view is appended under the page.
        // In message mode the review goes inside the message container, which exists only because
        // setViewContent calls setMessageContents first.
        if (isWebViewPopup) {
            content.findViewById<View>(R.id.popup_cover_bottom)?.visibility = View.GONE
            content.addView(inflateReview(content))
        } else {
            content.findViewById<ViewGroup>(R.id.version_popup_message_content)?.addView(inflateReview(content))
        }
    }

    private fun inflateReview(content: ViewGroup): View {
        val review = LayoutInflater.from(context).inflate(R.layout.view_version_popup_review, content, false)
        review.findViewById<View>(R.id.version_popup_review).setOnClickListener {
            // Order on tap: post the Play event, close this popup, then track the tap.
            EventBusHolder.get().post(EventGoToGooglePlay())
            hide()
            EventTracker(EVENT_REVIEW)
                .addParam(KEY_VERSION, versionName)
                .track()
        }
        return review
    }
}
