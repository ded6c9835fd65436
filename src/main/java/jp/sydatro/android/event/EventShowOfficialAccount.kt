/*
 * Event that carries an official channel, a tab id and a deep-link flag. The secondary
 * constructors set the tab id to -1 when none is given, and the flag defaults to false.
 */
package jp.sydatro.android.event

import jp.sydatro.android.struct.OfficialChannel

/**
 * 公式アカウントの詳細画面を表示するためのイベント
 */
class EventShowOfficialAccount(
        /** チャンネル情報 */
        val channel: OfficialChannel,
        /** Deep Linkで遷移に使用するタブID */
        val tabId: Int,
        //　Deep Linkから遷移してきたかのフラグ
        val isFromDeepLink: Boolean = false
) {

    constructor(channel: OfficialChannel): this(channel, -1)

    constructor(channel: OfficialChannel, isFromDeepLink: Boolean): this(channel, -1, isFromDeepLink)
}
