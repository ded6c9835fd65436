/*
 * Contract for the four deep-link events; DynamicLinkEventHandlerNotMain supplies default
 * implementations that open the matching screen.
 */
package jp.sydatro.android.lib

import jp.sydatro.android.event.EventOpenPhotoDataDLPage
import jp.sydatro.android.event.EventOpenTab
import jp.sydatro.android.event.EventShowArticle
import jp.sydatro.android.event.EventShowOfficialAccount

interface DynamicLinkEventInterface {
    fun openTab(event: EventOpenTab)
    fun showArticle(event: EventShowArticle)
    fun showOfficialAccount(event: EventShowOfficialAccount)
    fun openPhotoDataDLPage(event: EventOpenPhotoDataDLPage)
}
