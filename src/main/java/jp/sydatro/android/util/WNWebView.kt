/*
 * Sets up every instance when it is built: it installs a plain WebChromeClient, turns on
 * JavaScript, wide viewport and overview mode, and appends the app marker and
 * GlobalVars.appVersion to the default user agent.
 */
package jp.sydatro.android.util

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView

import jp.sydatro.android.GlobalVars

class WNWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : WebView(context, attrs, defStyleAttr) {

    companion object {
        // Appended to the user agent string
        private const val USER_AGENT_APP = " sydatroApp/"
    }

    init {
        webChromeClient = WebChromeClient()

        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true

        settings.userAgentString = settings.userAgentString + USER_AGENT_APP + GlobalVars.appVersion
    }
}
