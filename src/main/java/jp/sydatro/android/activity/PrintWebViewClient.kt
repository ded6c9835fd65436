package jp.sydatro.android.activity

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import jp.sydatro.android.model.Status

/**
 * Watches every page navigation and resource request URL, in both the string and
 * WebResourceRequest overloads, without changing loading, since it returns false and null. A URL
 * ending in the completion or withdrawal suffix stores "isWpps" as 1 or 0 and runs the callback.
 * One URL can pass through several overloads, so the callback may run more than once.
 */
internal class PrintWebViewClient(val setResult: () -> Unit) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.setPrintResult()
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        request?.url?.toString()?.setPrintResult()
        return false
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        url?.setPrintResult()
        return null
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        request?.url?.toString()?.setPrintResult()
        return null
    }

    // Stores the print service status when the URL marks registration or withdrawal
    private fun String.setPrintResult() {
        // The match is on the URL's end, so "/wpps/?page=withdrawal&x=1" matches neither case, and
        // other URLs do nothing.
        when {
            endsWith(URL_COMPLETE) -> {
                Status.setVal("isWpps", "1")
                setResult()
            }
            endsWith(URL_WITHDRAW) -> {
                Status.setVal("isWpps", "0")
                setResult()
            }
        }
    }

    companion object {
        private const val URL_COMPLETE = "/wpps/?page=registryComplete"
        private const val URL_WITHDRAW = "/wpps/?page=withdrawal"
    }
}
