/*
 * Resolves a tutorial version to its content: only version 1 maps to Default, and other versions
 * give null.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.util.tutorial.TutorialContentList

/**
 * 保護者ユーザーを招待するパス
 */
object SchoolInviteUserTutorialContentList : TutorialContentList {
  override operator fun get(version: Int) = when (version) {
    1 -> SchoolInviteUserTutorialContent.Default
    else -> null
  }
}
