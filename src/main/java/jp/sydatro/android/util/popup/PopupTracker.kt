/*
 * Logs event appeal popup impressions and taps, each method building an EventTracker from the
 * matching Name id and sending it with no parameters.
 */
package jp.sydatro.android.util.popup

import jp.sydatro.android.util.puree.tracker.EventTracker

import kotlin.jvm.JvmStatic

object PopupTracker{
    enum class Name(val id: String){
        EventAppealImp("eventAppealPopupImp"),
        EventAppealTap("eventAppealPopupTap"),
    }

    @JvmStatic
    fun trackEventAppealImp(){
        EventTracker(Name.EventAppealImp.id).track()
    }

    @JvmStatic
    fun trackEventAppealTap(){
        EventTracker(Name.EventAppealTap.id).track()
    }
}
