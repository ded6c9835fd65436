/*
 * Shows an original-stamp guide page inside WebViewActivity and turns taps on its links into app
 * actions instead of loading them. The URL is built from the global protocol and host plus a mode
 * suffix. onCreate puts it and the title into the intent before super.onCreate, so they are
 * present when the base class starts. getClient supplies a client that blocks all navigation and
 * forwards each tapped URL to onClickButton. That method reacts only to a last path segment of
 * create_original_stamp, returning a PostFormActivity intent as the result and finishing. The
 * close button finishes with its own result code.
 */
package jp.sydatro.android.activity.originalStamp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.squareup.otto.Subscribe

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.activity.post.PostFormActivity
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.util.Extra
import jp.sydatro.android.util.stamp.OriginalStampTracker

class OriginalStampWebView : WebViewActivity() {

    /**
     * id is appended as the query string, so WITH_BUTTON gives "...?with_button" and NORMAL leaves
     * a bare trailing "?".
     */
    enum class MODE(val id: String) {
        WITH_BUTTON("with_button"), NORMAL("")
    }

    private val mode: MODE by Extra()

    /**
     * Built lazily on first use in onCreate, when resources are available for getString.
     */
    private val url: String by lazy {
        val protocol = GlobalVars.protocol
        val host = GlobalVars.host
        "$protocol://$host/" + this.getString(R.string.original_stamp_lp_url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Must run before super.onCreate so the extras are already in the intent when the base
        // class sets up the page.
        intent.putExtra("url", "$url" + "?" + mode.id)
        intent.putExtra("pageTitle", getString(R.string.original_stamp_about_title))

        super.onCreate(savedInstanceState)

        setTitleLabel(getString(R.string.original_stamp_about_title))

        OriginalStampTracker.trackScreenWebGuidance()
    }

    override fun getClient(webView: WebView): WebViewClient {
        return OriginalStampAboutWebViewClient { url -> onClickButton(url) }
    }

    private class OriginalStampAboutWebViewClient(private val onClick: (String) -> Unit) : WebViewClient() {

        /**
         * Returning true cancels every navigation, so the page never leaves its first URL; this
         * overload serves older API levels and ignores null urls.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            // タップイベントを取得
            if (url != null) {
                onTapWebViewButton(url)
            }
            return true
        }

        /**
         * Newer API levels call this overload; blank or missing URLs are dropped, but navigation
         * is still cancelled.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // タップイベントを取得
            request?.url?.toString()?.takeIf { it.isNotBlank() }?.let {
                onTapWebViewButton(it)
            }
            return true
        }

        private fun onTapWebViewButton(url: String) {
            onClick(url)
        }

    }

    private fun onClickButton(url: String) {
        val pathPart = url.lastIndexOf("/") + 1
        val pathParam = url.substring(pathPart)

        when(pathParam) {
            "create_original_stamp" -> {
                OriginalStampTracker.trackWebGuidanceCreateButtonTap()
                val intent = Intent(this, PostFormActivity::class.java).apply {
                    putExtra("mode", "stamp")
                    putExtra("select_original_stamp_group", "kodomo00smp")
                    putExtra("returnFragmentIndex", 0)
                }
                // The intent is not started here but handed back to the caller as the result,
                // extras included.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            else -> {}
        }
    }

    override fun setNaviButtons() {
        // Inflated with a null parent and passed as the only button in the first array.
        val closeButton = layoutInflater.inflate(R.layout.parts_button_navi_close, null) as WNImageButton
        super.setNaviButtons(arrayOf(closeButton), null, null)
    }

    override fun setOnClickListener() {
        findViewById<View>(R.id.naviCloseButton).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.naviCloseButton -> {
                // A result code distinct from RESULT_OK lets the caller tell a plain close from
                // the create tap.
                setResult(GlobalVars.ORISINAL_STAMP_WEB_VIEW_RESULT)
                finish()
            }
        }
    }

    @Subscribe
    override fun showOfficialAccount(event: EventShowOfficialAccount) {
        super.showOfficialAccount(event)
    }

    @Subscribe
    override fun showArticle(event: EventShowArticle) {
        super.showArticle(event)
    }

    @Subscribe
    override fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage) {
        super.openPhotoDataDLPage(event)
    }

    @Subscribe
    override fun openTab(event: EventOpenTab) {
        super.openTab(event)
    }

}
