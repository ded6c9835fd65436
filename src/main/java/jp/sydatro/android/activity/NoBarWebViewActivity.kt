/*
 * A WebView screen without an action bar that loads one URL taken from the intent extras, with
 * optional extra request headers. Links stay inside this WebView. Bus events are routed to the
 * default bodies in DynamicLinkEventHandlerNotMain. The back key walks the WebView history first
 * and closes the activity only when no page is left to go back to.
 */
package jp.sydatro.android.activity

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.squareup.otto.Subscribe
import java.lang.ref.WeakReference
import jp.sydatro.android.R
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.DynamicLinkEventHandlerNotMain
import jp.sydatro.android.lib.WNActivity
import jp.sydatro.android.util.Extra

/**
 * ActionBarが不要なActivity
 * SydatroWebViewClient も利用していないので注意
 */
open class NoBarWebViewActivity : WNActivity(), DynamicLinkEventHandlerNotMain {

    /**
     * Required by DynamicLinkEventHandlerNotMain and assigned in onCreate. It stays lateinit, so
     * an event handled before onCreate would fail. The WeakReference keeps the handler from
     * holding the activity alive.
     */
    override lateinit var weakContext: WeakReference<Context>

    /* WebView タグ番号: R.id.no_bar_web_view */
    private val webView: WebView by lazy { findViewById<WebView>(R.id.no_bar_web_view) }
    /* リンク先のURL 必須 */
    internal val webViewUrl: String by Extra()
    /* ヘッダー 必須ではない */
    @Suppress("UNCHECKED_CAST")
    internal val header: Map<String, String>? by lazy { intent.extras?.get("header") as Map<String, String>? }

    /**
     * WebViewから各メール、カレンダー、その他での操作でUI変更系のイベントが発生した場合
     * この心にwellnoteWebViewActivity内のオーバーライドイベントが受け取るように処理する
     * 常に表示させないといけない処理はdynamicLinkHandlerに記述する WebView上からのイベントも一括処理する
     * これを行わないと、SydatroTab / Searchに複数のActivityが積まれる
     */

    @Subscribe
    override fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage) {
        // The qualified super call selects the interface's default body for this event. The same
        // applies to the three handlers below.
        super<DynamicLinkEventHandlerNotMain>.openPhotoDataDLPage(event)
    }

    @Subscribe
    override fun openTab(event: EventOpenTab) {
        super<DynamicLinkEventHandlerNotMain>.openTab(event)
    }

    @Subscribe
    override fun showArticle(event: EventShowArticle) {
        super<DynamicLinkEventHandlerNotMain>.showArticle(event)
    }

    @Subscribe
    override fun showOfficialAccount(event: EventShowOfficialAccount) {
        super<DynamicLinkEventHandlerNotMain>.showOfficialAccount(event)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Set before anything else in onCreate, so the handlers can use it as soon as the activity
        // is created.
        weakContext = WeakReference(this)
        // Must come before the first access to the lazy webView, because findViewById cannot find
        // the view before the layout is set.
        setContentView(R.layout.activity_no_bar_web_view)
        // A plain WebViewClient keeps every link inside this WebView, with no
        // SydatroWebViewClient handling.
        webView.webViewClient = WebViewClient()
        // Headers passed to loadUrl are added only to this first request, not to pages that are
        // loaded later by following links.
        if (header != null) {
            webView.loadUrl(webViewUrl, header)
        } else {
            webView.loadUrl(webViewUrl)
        }
    }

    /**
     * Keys other than back go to the default handling. Back either steps one page back or, with no
     * history, closes the screen, and both cases consume the event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when {
            keyCode != KeyEvent.KEYCODE_BACK ->
                super.onKeyDown(keyCode, event)
            webView.canGoBack() -> {
                webView.goBack()
                true
            }
            else -> {
                close()
                true
            }
        }
    }
}
