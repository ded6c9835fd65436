/*
 * Turns a link Uri into an order and a tab button id by reading its query parameters. getInstance
 * picks one of four Interface implementations by the action parameter and copies the numeric ids
 * they need, and the caller runs exec() later. getTabButtonId maps the same Uri to a tab button
 * view id.
 */
package jp.sydatro.android.util.order

import android.net.Uri
import jp.sydatro.android.R

class DynamicLinkOrder {
    /**
     * Building an order does nothing by itself; each order's effect happens only in exec().
     */
    interface Interface {
        fun exec()
    }

    companion object {
        private const val ACTION = "action"
        private const val SYDATRO_TAB = "sydatro_tab"
        private const val TAB_ID = "tab_id"
        private const val ITEM_ID = "news_item_id"
        private const val ITEM_TYPE = "news_item_type"

        private const val NEWS_ITEM = "open_news_item"
        private const val FOLLOW_PAGE = "open_news_tab_follow_page"
        private const val OPEN_DL_PAGE = "open_photo_data_dl_page"
        private const val OPEN_PASSWORD_SETTING = "open_register_email_and_password"

        /**
         * Only code is used, and it is compared exactly with the sydatro_tab value in
         * getTabButtonId.
         */
        enum class Tab(val code:String) {
            HOME    ("home"),
            ALBUM   ("album"),
            POST    ("post"),
            STORE   ("store"),
            NEWS    ("news")
        }

        @JvmStatic
        fun getInstance(uri: Uri?): Interface? {
            val action = uri?.getQueryParameter(ACTION) ?: return null
            return when(action) {
                OPEN_PASSWORD_SETTING   -> PasswordSettingPageOrder()
                OPEN_DL_PAGE            -> PhotoDataDLPageOrder()
                NEWS_ITEM               -> NewsItemOrder(itemId = getInt(uri,ITEM_ID),itemType = getInt(uri,ITEM_TYPE))
                FOLLOW_PAGE             -> FollowPageOrder(tabId = getInt(uri,TAB_ID))
                else->null
            }
        }

        @JvmStatic
        fun getTabButtonId(uri: Uri?): Int {
            val action = uri?.getQueryParameter(ACTION)
            // The news actions force the news tab, whatever sydatro_tab says.
            val defaultTab = when(action) {
                NEWS_ITEM       ->  R.id.tabNewsButton
                FOLLOW_PAGE     ->  R.id.tabNewsButton
                else            ->null
            }
            // Without a news action the tab comes from the sydatro_tab parameter; 0 when it is missing or unknown
            return defaultTab?: run{
                val tab  = uri?.getQueryParameter(SYDATRO_TAB)
                val id = when(tab) {
                    Tab.HOME.code   -> R.id.tabLivingButton
                    Tab.ALBUM.code  -> R.id.tabAlbumButton
                    Tab.POST.code   -> R.id.tabPostButton
                    Tab.STORE.code  -> R.id.tabStoreButton
                    Tab.NEWS.code   -> R.id.tabNewsButton
                    else -> null
                }
                return id?: 0
            }
        }

        /**
         * A missing parameter gives 0; a non-numeric value makes toInt throw NumberFormatException
         * out of getInstance.
         */
        private fun getInt(uri: Uri,key: String) = uri.getQueryParameter(key)?.toInt()?:0
    }
}
