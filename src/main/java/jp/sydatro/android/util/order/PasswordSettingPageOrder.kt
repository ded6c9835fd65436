/*
 * When run, this order only posts a data-free event to open the password setting page.
 */
package jp.sydatro.android.util.order

import jp.sydatro.android.event.EventOpenPasswordSettingPage
import jp.sydatro.android.lib.EventBusHolder

class PasswordSettingPageOrder: DynamicLinkOrder.Interface {
    override fun exec() {
        EventBusHolder.get().post(EventOpenPasswordSettingPage())
    }
}
