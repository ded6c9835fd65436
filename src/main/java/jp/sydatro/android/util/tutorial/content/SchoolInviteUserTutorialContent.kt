/*
 * Defines the four-step tutorial for inviting a user from the school side. Each step is a
 * TutorialContent tied to one or more screens by their name(...) values, and it is shown either as
 * an inflated XML layout or as a drawable image. Lookups reach the steps through the sealed base,
 * whose indexer turns an out-of-range step into null.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.R
import jp.sydatro.android.activity.config.ConfigTopActivity
import jp.sydatro.android.activity.family.FamilyActivity
import jp.sydatro.android.activity.school.SchoolFeedsActivity
import jp.sydatro.android.fragment.living.LivingFragment
import jp.sydatro.android.util.name
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialContent
import jp.sydatro.android.util.tutorial.TutorialContentList
import jp.sydatro.android.util.tutorial.TutorialViewType

sealed class SchoolInviteUserTutorialContent : TutorialContentList.Content {
  enum class ClickEvent {
    CLICK,
    INVITE,
    FAMILY_INVITE,
    LAST
  }

  /**
   * Builds the list anew on each call and returns null for an index at or past its size, so for
   * Default get(3) gives the final image step and get(4) gives null, marking the end of the
   * sequence.
   */
  override operator fun get(index: Int) =
      getTutorialContentList().takeIf { it.size > index }?.get(index)

  object Default : SchoolInviteUserTutorialContent() {
    // The first two steps report a tap on their clickable view under the INVITE name, the family
    // step carries no click events, and the last step is a plain image shown on either
    // ConfigTopActivity or LivingFragment.
    override fun getTutorialContentList() = listOf(
          TutorialContent(
              listOf(name(SchoolFeedsActivity::class)),
              TutorialViewType.XML,
              R.layout.view_tutorial_school_invitation_first,
              arrayListOf(
                  TutorialClickEvent(
                      R.id.tutorial_school_invitation_first_clickable,
                      ClickEvent.INVITE.name
                  )
              )
          ),
          TutorialContent(
              listOf(name(ConfigTopActivity::class)),
              TutorialViewType.XML,
              R.layout.view_tutorial_school_invitation_config_top,
              arrayListOf(
                  TutorialClickEvent(
                      R.id.tutorial_school_invitation_config_clickable,
                      ClickEvent.INVITE.name
                  )
              )
          ),
          TutorialContent(
              listOf(name(FamilyActivity::class)),
              TutorialViewType.XML,
              R.layout.view_tutorial_school_invitation_family
          ),
          TutorialContent(
              listOf(name(ConfigTopActivity::class), name(LivingFragment::class)),
              TutorialViewType.IMAGE,
              R.drawable.img_tutorial_school_invitation_last
          )
      )
  }
}
