/*
 * Reuses WebViewActivity but swaps in a client that hands ordinary links to whichever installed
 * app can view them. It falls back to loading the link inside the WebView only when no such app
 * exists. The four event overrides only re-declare the @Subscribe handlers on this class and
 * delegate unchanged to WebViewActivity.
 */
package jp.sydatro.android.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.squareup.otto.Subscribe
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.SydatroWebViewClient

/**
 * WebViewActivity.ktの処理とほとんど変化なし。
 * 通常のリンクは外部アプリで開き、開けない場合はWebView内で表示する。
 */
class InformationWebViewActivity : WebViewActivity() {

    /**
     * Binds the client to this activity and the given WebView, which replaces the parent's link
     * handling with the external-app-first rule below.
     */
    override fun getClient(webView: WebView): WebViewClient {
        return InformationWebViewClient(this@InformationWebViewActivity, webView)
    }

    /**
     * WebViewから各メール、カレンダー、その他での操作でUI変更系のイベントが発生した場合
     * この心にwellnoteWebViewActivity内のオーバーライドイベントが受け取るように処理する
     * 常に表示させないといけない処理はdynamicLinkHandlerに記述する WebView上からのイベントも一括処理する
     * これを行わないと、SydatroTab / Searchに複数のActivityが積まれる
     */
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

    inner class InformationWebViewClient(context: Context, webView: WebView) : SydatroWebViewClient(context, webView) {


        /**
         * An ACTION_VIEW intent for the parsed URL opens any app that matches. If none matches,
         * for example with an unknown scheme, startActivity throws ActivityNotFoundException and
         * the inherited in-WebView load runs instead.
         */
        override fun defaultLoad(view: WebView, url: String) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                super.defaultLoad(view, url)
            }
        }
    }
}
