/*
 * Resolves a version to the waiting-for-invite content: version 1 maps to Default, and every other
 * version maps to null.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.util.tutorial.TutorialContentList

/**
 * ユーザーを招待する側（学校）の招待待ちパス
 */
object WaitForInvitedUserTutorialContentList : TutorialContentList {
  override operator fun get(version: Int) = when (version) {
    1 -> WaitForInvitedUserTutorialContent.Default
    else -> null
  }
}
