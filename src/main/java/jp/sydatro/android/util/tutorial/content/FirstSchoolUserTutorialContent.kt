/*
 * Holds the five-step tutorial for a first school user as a fixed list of TutorialContent steps.
 * Each step pairs an activity or fragment class, passed through name(), with either an IMAGE
 * drawable or an XML layout id. The three XML steps each carry one TutorialClickEvent that links a
 * view id to the name string of a ClickEvent. Callers read a step by position through get(index),
 * which builds the list from the Default object and checks its size first.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.R
import jp.sydatro.android.activity.config.ConfigTopActivity
import jp.sydatro.android.activity.school.SchoolFeedsActivity
import jp.sydatro.android.activity.school.SchoolLPActivity
import jp.sydatro.android.fragment.living.LivingFragment
import jp.sydatro.android.util.name
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialContent
import jp.sydatro.android.util.tutorial.TutorialContentList
import jp.sydatro.android.util.tutorial.TutorialViewType

sealed class FirstSchoolUserTutorialContent : TutorialContentList.Content {
    /**
     * Steps store these events as the constant's name string, so renaming a constant changes the
     * value a step carries; this file's steps use SHOW_CONFIG, SHOW_FEED and CLICK.
     */
    enum class ClickEvent { CLICK, SHOW_CONFIG, SHOW_FEED, LIKED, FUN, LAST }

    // Returns null when the index is past the end of the list
    override operator fun get(index: Int): TutorialContent? =
        getTutorialContentList().let {
            // With the five Default steps, index 4 returns the last image step, while index 5
            // fails 5 > 5 and yields null instead of throwing.
            if (it.size > index) it else null
        }?.get(index)

    object Default : FirstSchoolUserTutorialContent() {
        // A new list is built on every call, so each get(index) rebuilds all five steps; because
        // get reads by position, reordering entries changes which step each index returns.
        override fun getTutorialContentList() = listOf(
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_school_first
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_school_button,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_school_button_clickable,
                                ClickEvent.SHOW_CONFIG.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(ConfigTopActivity::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_school_config,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_school_config_clickable,
                                ClickEvent.SHOW_FEED.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(SchoolLPActivity::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_school_lp,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_school_config_clickable,
                                ClickEvent.CLICK.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(SchoolFeedsActivity::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_school_last
                )
        )
    }
}
