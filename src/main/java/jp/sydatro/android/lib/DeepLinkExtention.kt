/*
 * Recognises deep links by their prefix and runs them. The inner URL from the link query parameter
 * goes to DynamicLinkOrder, or, failing that, opens a tab through the event bus.
 */
package jp.sydatro.android.lib

import android.net.Uri

import java.net.URLDecoder

import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.util.order.DynamicLinkOrder

// === deep link の処理 ===

private val DEEPLINK_PREFIX = "https://deeplink.example/"

fun String.isDeepLink(): Boolean {
    return startsWith(DEEPLINK_PREFIX)
}

fun String.handelDeepLink() {

    val intentStr = Uri.parse(this).getQueryParameter("link") ?: return
    val uri = Uri.parse(intentStr)

    // DynamicLinkOrder で処理できるか判定する
    DynamicLinkOrder.getInstance(uri)?.let {
        it.exec()
    } ?: openTabEvent(uri) // 処理できなければタブを開くリンクか判定する
}

private fun openTabEvent(uri: Uri) {
    // A tab id of 0 means the link names no tab, so nothing is posted.
    DynamicLinkOrder.getTabButtonId(uri).takeIf { it != 0 }?.let { tabId ->
        EventBusHolder.get().post(EventOpenTab(tabId))
    }
}
