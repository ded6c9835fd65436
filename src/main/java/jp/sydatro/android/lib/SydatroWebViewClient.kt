/*
 * Wraps a WebView so that a centered spinner overlay shows while each page loads, and routes
 * tapped links by their scheme. Both shouldOverrideUrlLoading overloads feed one inner method. It
 * checks prefixes in a fixed order: mailto, line, browser, nativeandroidapp copyText, supportmail,
 * then isDeepLink. The first match acts and stops, and anything unmatched goes to defaultLoad.
 * Every non-null URL is reported as handled, so WebView's own navigation never runs for it. The
 * overlay is attached to the WebView inside the constructor, before any page starts, and
 * subclasses may replace the fallback by overriding defaultLoad.
 */
package jp.sydatro.android.lib

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import java.util.regex.Pattern

import jp.sydatro.android.util.SupportMailOpener

/**
 * wellnoteオリジナルのWebViewClient.
 * 以下のリンクをアプリ内で処理する
 * mailto:, line:, browser:
 */
open class SydatroWebViewClient(val context: Context, val webView: WebView) : WebViewClient() {

    /**
     * Created on first access, which happens in init through setProgress; this one instance is
     * then shown and hidden for every page load.
     */
    private val mProgressIndicator: RelativeLayout by lazy { RelativeLayout(context) }

    init {
        // Runs during construction, so the WebView gains the overlay child as soon as this client
        // is created, whether or not it is ever set on the WebView.
        setProgress()
    }

    /**
     * ProgressBarのセットアップ.
     * WebViewの構造を変えるため、WebViewを使う前にこのメソッドを呼び出しておく
     */
    private fun setProgress() {
        // MATCH_PARENT in both directions makes the overlay as large as its parent, so the spinner
        // can be centered over the whole area.
        mProgressIndicator.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyle)
        // CENTER_IN_PARENT places the spinner in the middle of the full-size overlay.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
        progressBar.layoutParams = params
        mProgressIndicator.addView(progressBar)
        webView.addView(mProgressIndicator)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Shown again at every page start, including loads that defaultLoad triggers.
        mProgressIndicator.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // GONE rather than INVISIBLE also removes the overlay from layout until the next page
        // starts.
        mProgressIndicator.visibility = View.GONE
    }


    // WebViewからリンクをタッチした時に呼ばれる.
    // return true -> アプリが処理する, false -> デフォルトの仕様に従って処理
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // With a null view or URL, false lets WebView apply its default handling.
        return if (view == null || url == null) false else shouldOverrideUrlLoadingInner(view,url)
    }

    /**
     * WebViewからリンクをタッチした時に呼ばれる.
     *
     * @param view
     * @param request
     * @return true -> アプリが処理する, false -> デフォルトの仕様に従って処理
     */
    public override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // The request's Uri is turned into a string so both overloads go through the same prefix
        // matching.
        return if (view == null || request == null) false else shouldOverrideUrlLoadingInner(view,request.url.toString())
    }

    /**
     * WebViewからリンクをタッチした時に呼ばれる.
     *
     * @param view
     * @param url
     * @return true -> アプリが処理する, false -> デフォルトの仕様に従って処理
     */
    private fun shouldOverrideUrlLoadingInner(view: WebView , url: String): Boolean {
        // タッチされたのがメールアドレスだった場合
        // メーラーが起動されるようにする
        if (Pattern.compile("^mailto:").matcher(url).find()) {
            // If no app can take ACTION_SENDTO, startActivity throws and only a toast is shown.
            try {
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "メールアプリがインストールされていません。", Toast.LENGTH_SHORT).show()
            }

            // The link counts as handled even when no mail app exists, so the WebView never tries
            // to load the mailto URL itself.
            return true
        }

        // タッチされたのがLINEIDだった場合
        // LINEが起動されるようにする
        if (Pattern.compile("^line:").matcher(url).find()) {
            try {
                // The whole line: URL is passed unchanged to whichever app handles ACTION_VIEW for
                // it.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "LINEアプリがインストールされていません。", Toast.LENGTH_SHORT).show()
            }

            return true
        }

        // タッチされたのが browser: で始まるリンクだった場合
        // デフォルトアプリ（通常ブラウザ）で開く
        val m = Pattern.compile("^browser:").matcher(url)
        if (m.find()) {
            try {
                // replaceFirst removes only the leading prefix, so "browser:X" opens "X" with
                // ACTION_VIEW.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(m.replaceFirst(""))))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "表示できません。", Toast.LENGTH_SHORT).show()
            }

            return true
        }

        // クリップボードにコピー
        val m2 = Pattern.compile("^nativeandroidapp://([a-zA-Z0-9]+)/(.*)").matcher(url)
        if (m2.find() && m2.group(1) != null){
            if (m2.group(1) == "copyText") {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Group 2 is copied exactly as it appears in the URL, labelled "copy_text" with a
                // plain-text MIME type.
                val clipData = ClipData(ClipDescription("copy_text", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)), ClipData.Item(m2.group(2)))
                clipboard.primaryClip = clipData
                Toast.makeText(context, "コピーしました", Toast.LENGTH_SHORT).show()
                return true
            }
        }

        // お問い合わせメール
        if(Pattern.compile("^supportmail:").matcher(url).find()){
            // Composing the support mail is delegated entirely to SupportMailOpener with this
            // client's context.
            SupportMailOpener.exec(context)
            return true
        }

        // 管理内完結DeepLink
        if(url.isDeepLink()){
            // The string is handed to handelDeepLink, and the WebView stays on its current page.
            url.handelDeepLink()
            return true
        }

        // 上記のurl以外のリンクはアプリのwebViewで開く
        defaultLoad(view, url)
        // Returning true is still correct here, because loadUrl has already started the navigation
        // explicitly.
        return true
    }

    /**
     * Fallback for every URL that no scheme check claimed; subclasses override it to load such
     * URLs differently.
     */
    protected open  fun defaultLoad(view: WebView ,url : String){
        view.loadUrl(url)
    }

}
