package jp.sydatro.android.event

/**
 * Deep Link によるお知らせ一覧へ遷移するためのイベント
 */
class EventOpenNewsTab(val tabId: Int? = null)
