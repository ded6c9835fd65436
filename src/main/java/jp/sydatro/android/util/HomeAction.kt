/*
 * Turns an integer action code into a HomeAction through create, and exec posts the matching event
 * on the shared event bus. Bottom-tab actions also carry a tab code, which the base class maps to
 * a tab button resource id. Unknown action codes give Nothing, whose exec posts no event.
 */
package jp.sydatro.android.util

import jp.sydatro.android.R
import jp.sydatro.android.event.EventSelectBottomTab
import jp.sydatro.android.event.EventStartConfig
import jp.sydatro.android.event.EventStartFamily
import jp.sydatro.android.lib.EventBusHolder

sealed class HomeAction private constructor(val action: Int = 0, val tabType: Int = 0) {

    fun exec() {
        // Nothing maps to null, so the guard below skips posting for unmatched codes.
        val result = when (this) {
            is BottomTab -> EventSelectBottomTab(id)
            is Family -> EventStartFamily()
            is Config -> EventStartConfig()
            is Nothing -> null
        }
        if (result != null) {
            EventBusHolder.get().post(result)
        }
    }

    class BottomTab(action: Int, tabType: Int) : HomeAction(action, tabType)
    class Family(action: Int) : HomeAction(action)
    class Config(action: Int) : HomeAction(action)
    object Nothing : HomeAction()

    /**
     * Computed once during base construction from tabType and read only by the BottomTab case. An
     * unknown tab code gives 0, as does the default 0 used for Family and Config.
     */
    private val id = when (tabType) {
        TAB_HOME -> R.id.tabLivingButton
        TAB_ALBUM -> R.id.tabAlbumButton
        TAB_POST -> R.id.tabPostButton
        TAB_STORE -> R.id.tabStoreButton
        TAB_NEWS -> R.id.tabNewsButton
        else -> 0
    }

    companion object {
        private const val TYPE_BOTTOM_TAB = 1
        private const val TYPE_FAMILY = 2
        private const val TYPE_CONFIG = 3

        private const val TAB_HOME = 1
        private const val TAB_ALBUM = 2
        private const val TAB_POST = 3
        private const val TAB_STORE = 4
        private const val TAB_NEWS = 5

        /**
         * For example, create(1, 3) gives a BottomTab whose event names the post tab button, while
         * create(7) gives Nothing.
         */
        fun create(action: Int, tabType: Int = 0): HomeAction {
            return when (action) {
                TYPE_BOTTOM_TAB -> HomeAction.BottomTab(action, tabType)
                TYPE_FAMILY -> HomeAction.Family(action)
                TYPE_CONFIG -> HomeAction.Config(action)
                else -> HomeAction.Nothing
            }
        }
    }
}
