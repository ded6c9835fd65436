/*
 * Defines the single-step tutorial shown on FamilyActivity while waiting for an invited user. The
 * step is an image with no click events.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.R
import jp.sydatro.android.activity.family.FamilyActivity
import jp.sydatro.android.util.name
import jp.sydatro.android.util.tutorial.TutorialContent
import jp.sydatro.android.util.tutorial.TutorialContentList
import jp.sydatro.android.util.tutorial.TutorialViewType

sealed class WaitForInvitedUserTutorialContent : TutorialContentList.Content {
  enum class ClickEvent {
    CLICK
  }

  /**
   * Yields null for index 1 or higher, since the list holds only one step.
   */
  override operator fun get(index: Int) =
      getTutorialContentList().takeIf { it.size > index }?.get(index)

  object Default : WaitForInvitedUserTutorialContent() {
    override fun getTutorialContentList() = listOf(
          TutorialContent(
              listOf(name(FamilyActivity::class)),
              TutorialViewType.IMAGE,
              R.drawable.img_tutorial_finish_invitation
          )
      )
  }
}
