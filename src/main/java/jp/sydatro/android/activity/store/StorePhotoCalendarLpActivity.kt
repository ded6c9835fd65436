/*
 * Opens the photo calendar landing page or its FAQ in the inherited web view, building the URL
 * from string resources before the base onCreate runs. Callers choose the page with a Type name
 * and may pass an anchor tag under Key. Only tags that match a QAAnchor are appended. The inner
 * client intercepts link taps: a URL containing "create_in_app" starts StoreCalendarEditActivity
 * and closes this screen, while other URLs load in the web view.
 */
package jp.sydatro.android.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.sydatro.android.R
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.lib.SydatroWebViewClient

class StorePhotoCalendarLpActivity : WebViewActivity() {

    enum class Key(val key: String) {
        Type("photo_calendar_lp_type"),
        Anchor("anchor")
    }

    enum class Type {
        LP, QA
    }

    enum class QAAnchor(val tag: String) {
        StopOrder("#stop_subscription_row"),
        ChangeOrder("#change_order_row"),
        CancelOrder("#cancel_order_row"),
        Delivery("#about_delivery_row"),
        Subscription("#subscription_row");

        companion object {
            /**
             * Maps a raw tag back to its constant. A null or unknown tag gives null, so only known
             * tags end up in the URL.
             */
            fun get(tag: String?): QAAnchor? {
                return when (tag) {
                    ChangeOrder.tag -> ChangeOrder
                    CancelOrder.tag -> CancelOrder
                    Subscription.tag -> Subscription
                    StopOrder.tag -> StopOrder
                    Delivery.tag -> Delivery
                    else -> null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val typeKey = intent.getStringExtra(Key.Type.key)
        val anchor = intent.getStringExtra(Key.Anchor.key)
        val anchorValue = QAAnchor.get(anchor)
        val anchorString = anchorValue?.tag ?: ""
        val url = "${getString(R.string.store_protocol)}://${getString(R.string.store_host)}/" + when(typeKey) {
            Type.QA.name -> getString(R.string.photo_calendar_faq_url)
            else -> getString(R.string.photo_calendar_lp_url)
        } + anchorString
        // These extras are put on the intent before super.onCreate, so they are already there when
        // the base class's onCreate runs.
        intent.putExtra("pageTitle", getString(R.string.photo_calendar_name))
        intent.putExtra("url", url)
        super.onCreate(savedInstanceState)
        setTitleLabel(getString(R.string.photo_calendar_name))
    }

    override fun getClient(webView: WebView): WebViewClient {
        return StorePhotoCalendarLPWebViewClient(this, webView)
    }

    inner class StorePhotoCalendarLPWebViewClient(context: Context, webView: WebView) :
            SydatroWebViewClient(context, webView) {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // This is the string-URL overload; a null URL is left for the web view to load.
            return if (url != null) onTapWebViewButton(url) else false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val result = request?.url?.toString()?.let {
                // This is the request-based overload; a null request, a null URL or a blank URL
                // gives false.
                if (it.isNullOrBlank()) null else onTapWebViewButton(it)
            }
            return result ?: false
        }

        private fun onTapWebViewButton(url: String): Boolean {
            // lastIndexOf returns -1 only when the substring appears nowhere in the URL; its
            // position is not checked.
            return if (url.lastIndexOf("create_in_app") == -1) {
                false
            } else {
                val intent = Intent(context, StoreCalendarEditActivity::class.java)
                startActivity(intent)
                // Finishing removes this page from the back stack once the editor opens.
                finish()
                true
            }
        }
    }
}
