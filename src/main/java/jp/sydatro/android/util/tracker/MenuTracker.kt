/*
 * Logs taps on the menu screen's items: each method builds an EventTracker from one Name id and
 * calls track(); only the information and school taps add with_badge, as a Boolean, before
 * sending.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.util.puree.tracker.EventTracker

/**
 * Taps on the menu (ConfigTop) screen. Items that can carry a badge send whether one was shown.
 */
object MenuTracker {

    /**
     * On and Off become the Booleans true and false in with_badge.
     */
    enum class WithBadge(val value: Boolean) {
        On(true),
        Off(false)
    }

    /**
     * Each id is the event name sent for one tap, so changing it changes what the logged event is
     * called.
     */
    enum class Name(val id: String) {
        TapInvitationBanner("menu_invitationBannerTap"),
        TapInformation("menu_informationTap"),
        TapOriginalStamp("menu_originalStampTap"),
        TapHealth("menu_healthTap"),
        TapHowTo("menu_howToTap"),
        TapConfig("menu_configTap"),
        TapAbout("menu_aboutTap"),
        TapSchool("menu_schoolTap")
    }

    private const val KEY_WITH_BADGE = "with_badge"

    @JvmStatic
    fun trackTapIntitationBanner() {
        EventTracker(Name.TapInvitationBanner.id).track()
    }

    /**
     * Only this method and trackTapSchool take a WithBadge; the other taps are sent with no
     * with_badge parameter.
     */
    @JvmStatic
    fun trackTapInformation(withBadge: WithBadge) {
        EventTracker(Name.TapInformation.id).addParam(KEY_WITH_BADGE, withBadge.value).track()
    }

    @JvmStatic
    fun trackTapOriginalStamp() {
        EventTracker(Name.TapOriginalStamp.id).track()
    }

    @JvmStatic
    fun trackTapHealth() {
        EventTracker(Name.TapHealth.id).track()
    }

    @JvmStatic
    fun trackTapHowTo() {
        EventTracker(Name.TapHowTo.id).track()
    }

    @JvmStatic
    fun trackTapConfig() {
        EventTracker(Name.TapConfig.id).track()
    }

    @JvmStatic
    fun trackTapAbout() {
        EventTracker(Name.TapAbout.id).track()
    }

    @JvmStatic
    fun trackTapSchool(withBadge: WithBadge) {
        EventTracker(Name.TapSchool.id).addParam(KEY_WITH_BADGE, withBadge.value).track()
    }
}
