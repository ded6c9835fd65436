/*
 * Resolves a tutorial version to the invited-user sequence: 1 gives
 * InvitedUserTutorialContent.Default and any other version null.
 */
package jp.sydatro.android.util.tutorial.content

import jp.sydatro.android.util.tutorial.TutorialContentList

object InvitedUserTutorialContentList : TutorialContentList {
    override fun get(version: Int): InvitedUserTutorialContent.Default? = when (version) {
        1 -> InvitedUserTutorialContent.Default
        else -> null
    }
}
