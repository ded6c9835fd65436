/*
 * Records taps as events, with each method building a new EventTracker from one Name id and
 * calling track on it once.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.util.puree.tracker.EventTracker

object AboutTracker {

    /**
     * Each id is the string handed to EventTracker as the event name, so changing one changes what
     * gets recorded for that tap.
     */
    enum class Name(val id: String) {
        TapFeedback("about_feedbackTap"),
        TapReview("about_reviewTap"),
        TapPrivacyPolicy("about_privacyPolicyTap"),
        TapTerm("about_termTap"),
        TapLicense("about_licenseTap")
    }

    @JvmStatic
    fun trackTapFeedback() {
        EventTracker(Name.TapFeedback.id).track()
    }

    @JvmStatic
    fun trackTapReview() {
        EventTracker(Name.TapReview.id).track()
    }

    @JvmStatic
    fun trackTapPrivacyPolicy() {
        EventTracker(Name.TapPrivacyPolicy.id).track()
    }

    @JvmStatic
    fun trackTapTerm() {
        EventTracker(Name.TapTerm.id).track()
    }

    @JvmStatic
    fun trackTapLicense() {
        EventTracker(Name.TapLicense.id).track()
    }
}
