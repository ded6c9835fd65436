package jp.sydatro.android.event

import jp.sydatro.android.model.news.NewsItem

/**
 * お知らせまたは、通知の項目をタップし、各画面へ遷移するためのイベント
 */
data class EventShowArticle(
        /** お知らせまたは通知のID */
        val itemId: Int,
        /** お知らせまたは通知の種類を表すCONSTANTS */
        val itemType: Int,
        /** お知らせまたは通知のモデル */
        val item: NewsItem,
        val tabId: Int = -1
)
