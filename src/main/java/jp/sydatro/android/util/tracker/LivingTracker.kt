/*
 * Logs taps on the two Living navigation bar buttons: each method builds an EventTracker with the
 * button's event id, adds with_badge as a Boolean and sends it with track().
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.util.puree.tracker.EventTracker

/**
 * Taps on the Living (home) navigation bar buttons, with whether the button showed a badge.
 */
object LivingTracker {

    /**
     * Maps to the Boolean sent as with_badge: On sends true, Off sends false.
     */
    enum class WithBadge(val value: Boolean) {
        On(true),
        Off(false)
    }

    enum class Name(val id: String) {
        TapFamilyButton("living_familyButtonTap"),
        TapMenuButton("living_menuButtonTap")
    }

    private const val KEY_WITH_BADGE = "with_badge"

    @JvmStatic
    fun trackTapFamilyButton(withBadge: WithBadge) {
        EventTracker(Name.TapFamilyButton.id).addParam(KEY_WITH_BADGE, withBadge.value).track()
    }

    @JvmStatic
    fun trackTapMenuButton(withBadge: WithBadge) {
        EventTracker(Name.TapMenuButton.id).addParam(KEY_WITH_BADGE, withBadge.value).track()
    }
}
