/*
 * When run, posts an event on the app event bus to show an official account: the account loaded by
 * tabId as a string, plus tabId and true.
 */
package jp.sydatro.android.util.order

import jp.sydatro.android.event.EventShowOfficialAccount
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.model.news.OfficialAccount
import jp.sydatro.android.struct.OfficialChannel

class FollowPageOrder(val tabId: Int): DynamicLinkOrder.Interface {
    override fun exec() {
        EventBusHolder.get().post(
                EventShowOfficialAccount(
                        OfficialChannel(OfficialAccount.loadById(OfficialAccount::class.java, "$tabId")),
                        tabId,
                        true
                )
        )
    }
}
