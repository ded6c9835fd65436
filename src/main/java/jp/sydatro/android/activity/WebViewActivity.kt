/*
 * Shows a web page in a WebView placed inside the bar layout that WithBarActivity provides.
 * onCreate reads the title, URL, school-mode flag and back-button layout from the intent extras
 * that createIntent writes. It then builds the WebView with the client from getClient and a
 * JavaScript bridge, adds it to the content view, sets the title and navi buttons, and registers
 * on the event bus until onDestroy. Page script can call setLastReadInformationId through the
 * bridge, which stores the id and broadcasts a badge reset. The back key walks the WebView history
 * before falling through, and the navi buttons finish the screen.
 */
package jp.sydatro.android.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.squareup.otto.Subscribe

import java.lang.ref.WeakReference

import jp.sydatro.android.R
import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.DynamicLinkEventHandlerNotMain
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.lib.SydatroWebViewClient
import jp.sydatro.android.network.WNRequest
import jp.sydatro.android.util.Information
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNWebView

open class WebViewActivity : WithBarActivity(), View.OnClickListener, DynamicLinkEventHandlerNotMain {
    /**
     * インフォメーション用JavaScriptインターフェース
     */
    inner class JsObjectForInformation(internal var mContext: Context) {
        /**
         * 既読記事をセット
         * @param id インフォメーションid
         */
        @JavascriptInterface
        fun setLastReadInformationId(id: String) {
            // インフォメーションの最終既読Idセット
            Information.setLastReadInformationId(id)

            // インフォメーションバッジを更新
            val broadcastIntent = Intent()
            // The badge count is sent as 0 under the SET_CONFIG_BADGE action through the local
            // broadcast manager, so the broadcast stays inside this app's process.
            broadcastIntent.putExtra("number", 0)
            broadcastIntent.action = "jp.sydatro.android.SET_CONFIG_BADGE"
            val mBroadcastManager = LocalBroadcastManager.getInstance(mContext)
            mBroadcastManager.sendBroadcast(broadcastIntent)
        }
    }

    /** webview  */
    lateinit var mWebView: WebView

    /** 戻るボタンのレイアウトID  */
    private var backButtonId: Int = 0

    /** 先生モードかどうか  */
    private var isSchoolMode = false

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var weakContext: WeakReference<Context>

    @Subscribe
    override fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage) {
        super.openPhotoDataDLPage(event)
    }

    @Subscribe
    override fun openTab(event: EventOpenTab) {
        super.openTab(event)
    }

    @Subscribe
    override fun showArticle(event: EventShowArticle) {
        super.showArticle(event)
    }

    @Subscribe
    override fun showOfficialAccount(event: EventShowOfficialAccount) {
        super.showOfficialAccount(event)
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so the inherited event handlers have a context once registration happens at
        // the end of onCreate.
        weakContext = WeakReference(this)

        // インテントからタイトル、URLを取得
        val intent = intent
        // Missing extras give a null title and URL, isSchoolMode false and backButtonId 0;
        // setNaviButtons treats 0 as "use the default layout".
        val pageTitle = intent.getStringExtra("pageTitle")
        val url = intent.getStringExtra("url")
        isSchoolMode = intent.getBooleanExtra("isSchoolMode", false)
        backButtonId = intent.getIntExtra("backButtonId", 0)

        // Cookies go to the manager before the first loadUrl below so that request can carry them.
        WNRequest.setCookieToManager(this)
        mWebView = WNWebView(this)

        // クローム
        chromeClient?.let { mWebView.setWebChromeClient(it) }

        // Open hook so subclasses can supply another WebViewClient; it receives the same WebView
        // it will serve.
        val webViewClient = getClient(mWebView)
        mWebView.webViewClient = webViewClient

        // JSObjectを設定
        mWebView.addJavascriptInterface(JsObjectForInformation(this), "wnAndroidJsObject")

        // スクロールバー表示
        mWebView.setVerticalScrollbarOverlay(true)
        mWebView.loadUrl(url)

        // フォーカスを当てる
        mWebView.isFocusableInTouchMode = true

        // The cast throws if the view found under R.id.content is not a ViewGroup.
        val content = findViewById<View>(R.id.content) as ViewGroup
        content.addView(mWebView)

        //スクールモード
        if (isSchoolMode) {
            setSchoolBar()
        }

        // タイトルセット
        val dispTitle = WNCommonUtil.substr(pageTitle, 10)
        // The title is passed through WNCommonUtil.substr with 10 before display.
        setTitleLabel(dispTitle)

        // ナビボタンセット
        setNaviButtons()

        // ナビボタンへのイベントセット
        setOnClickListener()

        EventBusHolder.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBusHolder.get().unregister(this)
    }

    /**
     * Webviewクライアントを取得
     */
    protected open fun getClient(webView: WebView): WebViewClient {
        return SydatroWebViewClient(this, webView)
    }

    private val chromeClient: WebChromeClient?
        get() = null

    override fun withFamilyBar(): Boolean {
        return false
    }

    /**
     * ナビボタンセット
     */
    open fun setNaviButtons() {
        // A nonzero id from the intent wins in either mode; with id 0 and school mode on, the
        // school back layout is used, otherwise the normal one.
        var id = backButtonId
        if (id == 0) {
            if (isSchoolMode) {
                id = R.layout.parts_button_school_navi_back
            } else {
                id = R.layout.parts_button_navi_back
            }
        }

        // The root of whichever layout is chosen must be a WNImageButton, or the cast throws.
        val naviBackButton = layoutInflater.inflate(id, null) as WNImageButton
        super.setNaviButtons(arrayOf<View>(naviBackButton), null, null)
    }

    /**
     * クリックリスナーセット
     */
    open fun setOnClickListener() {
        // findViewById returns null when the current layout has no view with that id, and the safe
        // call then skips it.
        val naviBackButton = findViewById<View>(R.id.naviBackButton)
        naviBackButton?.setOnClickListener(this)

        val naviCloseButton = findViewById<View>(R.id.naviCloseButton)
        naviCloseButton?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.naviBackButton || v.id == R.id.naviCloseButton // ナビゲートバック
                -> finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After moving from page A to page B, back returns to A and consumes the key; on A,
            // nothing is left in history and the key goes to super.
            if (mWebView.canGoBack()) {
                mWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private val TAG = WebViewActivity::class.java.simpleName

        /**
         * インテントを作成して返します
         * @param context コンテキスト
         * @param title タイトル
         * @param url URL
         * @param isSchoolMode 先生モードかどうか
         * @return インテント
         */
        fun createIntent(context: Context, title: String, url: String, isSchoolMode: Boolean?): Intent {
            // A null isSchoolMode reads back as false through getBooleanExtra in onCreate; no
            // backButtonId is put, so onCreate reads 0.
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("pageTitle", title)
            intent.putExtra("url", url)
            intent.putExtra("isSchoolMode", isSchoolMode)
            return intent
        }

        /**
         * インテントを作成して返します
         * @param context コンテキスト
         * @param title タイトル
         * @param url URL
         * @param isSchoolMode 先生モードかどうか
         * @param backButtonId ナビゲーションボタンのリソースID
         * @return インテント
         */
        fun createIntent(context: Context, title: String, url: String,
                         isSchoolMode: Boolean?, backButtonId: Int): Intent {

            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("pageTitle", title)
            intent.putExtra("url", url)
            intent.putExtra("isSchoolMode", isSchoolMode)
            // Only this overload carries a custom back-button layout resource.
            intent.putExtra("backButtonId", backButtonId)
            return intent
        }
    }
}
