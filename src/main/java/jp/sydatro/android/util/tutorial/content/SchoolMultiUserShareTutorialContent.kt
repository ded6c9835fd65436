/*
 * Defines a one-step tutorial for the school home-share screen. It is shown as an XML layout whose
 * single click event reports CLICK by its enum name.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.R
import jp.sydatro.android.activity.school.SchoolHomeShareActivity
import jp.sydatro.android.util.name
import jp.sydatro.android.util.tutorial.TutorialClickEvent
import jp.sydatro.android.util.tutorial.TutorialContent
import jp.sydatro.android.util.tutorial.TutorialContentList
import jp.sydatro.android.util.tutorial.TutorialViewType

sealed class SchoolMultiUserShareTutorialContent : TutorialContentList.Content {
  enum class ClickEvent {
    CLICK
  }

  /**
   * Returns null once the index reaches the list size, so index 1 or higher ends this one-step
   * tutorial.
   */
  override operator fun get(index: Int) =
      getTutorialContentList().takeIf { it.size > index }?.get(index)

  object Default : SchoolMultiUserShareTutorialContent() {
    // The -1 view id equals View.NO_ID, so this event names no particular view in the layout.
    override fun getTutorialContentList() = listOf(
          TutorialContent(
              listOf(name(SchoolHomeShareActivity::class)),
              TutorialViewType.XML,
              R.layout.view_tutorial_school_home_share,
              arrayListOf(
                  TutorialClickEvent(
                      -1,
                      ClickEvent.CLICK.name
                  )
              )
          )
      )
  }
}
