/*
 * Holds the seven-step tutorial for an invited user, with get(index) reading a step by position
 * and returning null past the end. The first six steps all target LivingFragment and the seventh
 * targets ConfigRegistrationMailActivity, so inside LivingFragment the index, not the target,
 * picks the step. Steps are IMAGE drawables or XML layouts, and some carry a TutorialClickEvent
 * holding a ClickEvent name string.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.R
import jp.sydatro.android.activity.config.ConfigRegistrationMailActivity
import jp.sydatro.android.fragment.living.LivingFragment
import jp.sydatro.android.util.name
import jp.sydatro.android.util.tutorial.Animator
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialContent
import jp.sydatro.android.util.tutorial.TutorialContentList
import jp.sydatro.android.util.tutorial.TutorialViewType

sealed class InvitedUserTutorialContent : TutorialContentList.Content {
    /**
     * Steps store the name string rather than the constant; FAMILY_TWEET, REPLY, LIKE and FUN are
     * the ones Default uses.
     */
    enum class ClickEvent { CLICK, FAMILY_TWEET, LIKE, REPLY, FUN, LAST }

    // Returns null when the index is past the end of the list
    override operator fun get(index: Int): TutorialContent? =
            getTutorialContentList().let {
                // Default has seven steps, so index 6 returns the ConfigRegistrationMailActivity
                // step and index 7 fails 7 > 7 and gives null.
                if (it.size > index) it else null
            }?.get(index)

    object Default : InvitedUserTutorialContent() {
        // Steps 2 and 5 are IMAGE drawables that still carry a click event, with -1 in place of an
        // R.id view id, unlike the IMAGE steps in the other tutorials in this package, which carry
        // none. Step 3 is the only step with an Animator. The list is rebuilt on every call, so
        // each get(index) constructs all seven steps.
        override fun getTutorialContentList() = listOf(
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_invitation_first
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_invitation_balloon,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_invitation_balloon_clickable,
                                ClickEvent.FAMILY_TWEET.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_invitation_reply,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                -1,
                                ClickEvent.REPLY.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_invitation_like,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_invitation_like_clickable,
                                ClickEvent.LIKE.name)),
                        animator = Animator(ballonId = R.id.tutorial_registration_message_balloon,
                                animationId = R.anim.move_3times_to_up)
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_invitation_liked
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_invitation_fun,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                -1,
                                ClickEvent.FUN.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(ConfigRegistrationMailActivity::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_invitation_last
                )
        )
    }
}
