/*
 * Holds a deep link URI and reads its tab_id query value, or 0 when it is absent.
 */
package jp.sydatro.android.event

import android.net.Uri

/**
 * Deep Link による公式アカウントの詳細へ遷移するためのイベント
 */
data class EventOpenOfficialPage(val uri: Uri) {
    val tabId: Int = uri.getQueryParameter("tab_id")?.toInt() ?: 0
}
