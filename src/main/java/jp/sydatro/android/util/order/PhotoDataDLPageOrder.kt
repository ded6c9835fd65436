/*
 * When run, this order only posts a data-free event to open the photo data DL page.
 */
package jp.sydatro.android.util.order

import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.lib.EventBusHolder

class PhotoDataDLPageOrder: DynamicLinkOrder.Interface {
    override fun exec() {
        EventBusHolder.get().post(EventOpenPhotoDataDLPage())
    }
}
