/*
 * Resolves a tutorial version number to the school-user sequence: 1 gives
 * FirstSchoolUserTutorialContent.Default, and any other version gives null.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.util.tutorial.TutorialContentList

object FirstSchoolUserTutorialContentList : TutorialContentList {
    override fun get(version: Int): FirstSchoolUserTutorialContent.Default? = when (version) {
        1 -> FirstSchoolUserTutorialContent.Default
        else -> null
    }
}
