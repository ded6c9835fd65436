/*
 * Opens a web view whose client sets RESULT_OK as soon as a print registration or withdrawal URL
 * is seen; otherwise the result stays at its default. The @Subscribe overrides re-declare the
 * parent's handlers so Otto finds them on this class.
 */
package jp.sydatro.android.activity

import android.webkit.WebView
import android.webkit.WebViewClient

import com.squareup.otto.Subscribe

import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount

class PrintWebViewActivity : WebViewActivity() {

    override fun getClient(webView: WebView): WebViewClient = PrintWebViewClient { setResult(RESULT_OK) }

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
