/*
 * Records taps on the config items as events, with each method building a new EventTracker from
 * one Name id and calling track on it.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.util.puree.tracker.EventTracker

object ConfigTracker {

    /**
     * The id strings are the recorded event names, and they do not always match the constant
     * names: TapNotification records config_notificationConfigTap, so search by id when matching
     * logged events.
     */
    enum class Name(val id: String) {
        TapFamily("config_familyTap"),
        TapEmail("config_emailTap"),
        TapPassword("config_passwordTap"),
        TapSecurity("config_securityTap"),
        TapNotification("config_notificationConfigTap"),
        TapDeleteCache("config_deleteCacheTap"),
        TapLogout("config_logoutTap"),
        TapRegisterEmail("config_registerEmailTap")
    }

    @JvmStatic
    fun trackTapFamily() {
        EventTracker(Name.TapFamily.id).track()
    }

    @JvmStatic
    fun trackTapEmail() {
        EventTracker(Name.TapEmail.id).track()
    }

    @JvmStatic
    fun trackTapPassword() {
        EventTracker(Name.TapPassword.id).track()
    }

    @JvmStatic
    fun trackTapSecurity() {
        EventTracker(Name.TapSecurity.id).track()
    }

    @JvmStatic
    fun trackTapNotification() {
        EventTracker(Name.TapNotification.id).track()
    }

    @JvmStatic
    fun trackTapDeleteCache() {
        EventTracker(Name.TapDeleteCache.id).track()
    }

    @JvmStatic
    fun trackTapLogout() {
        EventTracker(Name.TapLogout.id).track()
    }

    /**
     * TapRegisterEmail has its own id, separate from TapEmail, so the two taps are recorded apart.
     */
    @JvmStatic
    fun trackTapRegisterEmail() {
        EventTracker(Name.TapRegisterEmail.id).track()
    }
}
