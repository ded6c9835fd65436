/*
 * Resolves a tutorial version to the first-user sequence: 1 gives Default, 2 gives Skippable, and
 * any other number gives null.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.util.tutorial.TutorialContentList

object FistUserTutorialContentList : TutorialContentList {
    override fun get(version: Int): FirstUserTutorialContent? = when (version) {
        1 -> FirstUserTutorialContent.Default
        2 -> FirstUserTutorialContent.Skippable
        else -> null
    }
}
