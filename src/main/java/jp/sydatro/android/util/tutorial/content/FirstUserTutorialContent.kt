/*
 * Defines the tutorial for a first-time user as two seven-step sequences, Default and Skippable,
 * each an object whose getTutorialContentList returns TutorialContent steps in display order.
 * Every step names one activity or fragment class through name() and an IMAGE drawable or XML
 * layout id. A step may also add a TutorialClickEvent that links a view id to a ClickEvent name
 * string, and an Animator that links a balloon view id to an animation resource. get(index) is
 * shared by both variants and reads a step by position from whichever list the object builds,
 * returning null past the end.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.R
import jp.sydatro.android.activity.family.FamilyActivity
import jp.sydatro.android.activity.post.PostFormActivity
import jp.sydatro.android.activity.post.SelectBucketActivity
import jp.sydatro.android.fragment.living.LivingFragment
import jp.sydatro.android.fragment.post.PostFragment
import jp.sydatro.android.util.name
import jp.sydatro.android.util.tutorial.Animator
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialContent
import jp.sydatro.android.util.tutorial.TutorialContentList
import jp.sydatro.android.util.tutorial.TutorialViewType

sealed class FirstUserTutorialContent : TutorialContentList.Content {
    /**
     * Steps keep these as name strings; Default uses FIRST, POST, INPUT_MESSAGE and POSTED, and
     * Skippable uses the same four plus CLICK for steps whose click target is a main image view.
     */
    enum class ClickEvent { CLICK, FIRST, POST, POSTED, INPUT_MESSAGE, LAST }

    // Returns null when the index is past the end of the list
    override operator fun get(index: Int): TutorialContent? =
            getTutorialContentList().let {
                // Both variants hold seven steps, so index 6 returns the final LivingFragment step
                // and index 7 fails 7 > 7 and gives null.
                if (it.size > index) it else null
            }?.get(index)

    /**
     * Default mixes XML and IMAGE steps: indices 2, 5 and 6 are plain drawables with no click
     * event, while the other four are XML layouts that each carry one click event and an Animator.
     */
    object Default : FirstUserTutorialContent() {
        // Traced in order, the targets are LivingFragment, PostFragment, SelectBucketActivity,
        // PostFormActivity, LivingFragment, FamilyActivity and LivingFragment. Since
        // LivingFragment is the target at indices 0, 4 and 6, a step cannot be told apart by its
        // target alone; its position in this list decides which one applies. The first step's
        // balloon uses move_3times_to_down and the other animated steps use move_3times_to_up. The
        // list is rebuilt on every call.
        override fun getTutorialContentList() = listOf(
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_first,
                        animator = Animator(ballonId = R.id.tutorial_registration_first_balloon,
                                animationId = R.anim.move_3times_to_down),
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_first_clickable,
                                ClickEvent.FIRST.name
                        ))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(PostFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_post,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_post_clickable,
                                ClickEvent.POST.name)),
                        animator = Animator(ballonId = R.id.tutorial_registration_post_balloon,
                                animationId = R.anim.move_3times_to_up)
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(SelectBucketActivity::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_registration_bucket
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(PostFormActivity::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_message,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_message_clickable,
                                ClickEvent.INPUT_MESSAGE.name)),
                        animator = Animator(ballonId = R.id.tutorial_registration_message_balloon,
                                animationId = R.anim.move_3times_to_up)
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_posted,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_posted_clickable,
                                ClickEvent.POSTED.name)),
                        animator = Animator(ballonId = R.id.tutorial_registration_posted_balloon,
                                animationId = R.anim.move_3times_to_up)
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(FamilyActivity::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_registration_invite
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.IMAGE,
                        id = R.drawable.img_tutorial_registration_last
                )
        )
    }

    /**
     * Skippable keeps Default's seven targets, their order, and the click events and animators of
     * Default's XML steps, but swaps every layout for a _skippable variant and turns the three
     * IMAGE steps (indices 2, 5 and 6) into XML layouts. Each of those three gets a CLICK event on
     * a main image view id (bucketSelectMainImage, registrationInviteMainImage,
     * lastTutorialMainImage), so unlike Default every step here has exactly one click event.
     */
    object Skippable : FirstUserTutorialContent() {
        /**
         * Asks static analysis to skip its LongMethod check for this long list literal; the
         * annotation has no effect when the code runs.
         */
        @SuppressWarnings("LongMethod")
        override fun getTutorialContentList() = listOf(
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_first_skippable,
                        animator = Animator(ballonId = R.id.tutorial_registration_first_balloon,
                                animationId = R.anim.move_3times_to_down),
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_first_clickable,
                                ClickEvent.FIRST.name
                        ))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(PostFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_post_skippable,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_post_clickable,
                                ClickEvent.POST.name)),
                        animator = Animator(ballonId = R.id.tutorial_registration_post_balloon,
                                animationId = R.anim.move_3times_to_up)
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(SelectBucketActivity::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_bucket_skippable,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.bucketSelectMainImage,
                                ClickEvent.CLICK.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(PostFormActivity::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_message_skippable,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_message_clickable,
                                ClickEvent.INPUT_MESSAGE.name)),
                        animator = Animator(ballonId = R.id.tutorial_registration_message_balloon,
                                animationId = R.anim.move_3times_to_up)
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_posted_skippable,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.tutorial_registration_posted_clickable,
                                ClickEvent.POSTED.name)),
                        animator = Animator(ballonId = R.id.tutorial_registration_posted_balloon,
                                animationId = R.anim.move_3times_to_up)
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(FamilyActivity::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_invite_skippable,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.registrationInviteMainImage,
                                ClickEvent.CLICK.name))
                ),
                TutorialContent(
                        ignitionTarget = listOf(name(LivingFragment::class)),
                        viewType = TutorialViewType.XML,
                        id = R.layout.view_tutorial_registration_last_skippable,
                        clickEvents = arrayListOf(TutorialClickEvent(
                                R.id.lastTutorialMainImage,
                                ClickEvent.CLICK.name
                        ))
                )
        )
    }
}
