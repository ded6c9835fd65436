/*
 * Holds a deep link URI and reads the news item id and type from its query, using 0 for each when
 * the parameter is absent.
 */
package jp.sydatro.android.event

import android.net.Uri

/**
 * Deep Link によるお知らせ記事(各リッチメッセ)へ遷移するためのイベント
 */
data class EventOpenArticle(val uri:Uri) {
    val itemId: Int = uri.getQueryParameter("news_item_id")?.toInt() ?: 0
    val itemType: Int = uri.getQueryParameter("news_item_type")?.toInt() ?: 0
}
