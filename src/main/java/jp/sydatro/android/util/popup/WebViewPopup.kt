/*
 * BasePopup that inflates view_web_view_popup and loads the given url into its WebView; a blank
 * url, or a layout lacking popup_webview, leaves it unloaded.
 */
package jp.sydatro.android.util.popup

import android.content.Context
import android.view.View
import android.webkit.WebView

import jp.sydatro.android.R

open class WebViewPopup(context: Context, private val url: String) : BasePopup(context) {

    override fun getPopupLayout(): Int {
        return R.layout.view_web_view_popup
    }

    override fun setViewContent(view: View) {
        url.takeIf { it.isNotBlank() }?.also { url ->
            view.findViewById<WebView>(R.id.popup_webview)?.loadUrl(url)
        }
    }
}
