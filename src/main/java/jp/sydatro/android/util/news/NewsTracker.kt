/*
 * Sends news-feature analytics events: each public method builds one EventTracker with a fixed
 * event name from Name, attaches its arguments under keys from Key and calls track once, the share
 * pair going through one private helper. Nothing is stored between calls. Several event names are
 * sent from more than one method with different key sets, such as article page views with or
 * without tab and position, so the same event can arrive with fewer parameters.
 */
package jp.sydatro.android.util.news

import jp.sydatro.android.model.news.Tab
import jp.sydatro.android.util.puree.tracker.EventTracker

object NewsTracker {
    private fun isSydatroArticle(tabId: Int, itemType: Int): Boolean = when (tabId) {
        Tab.SYDATRO_TAB_ID -> true
        else -> false
    }

    /**
     * Screen view event for the news top, carrying no parameters.
     */
    fun trackScreenNewsTop() {
        EventTracker(Name.SCREEN_NEWS_TOP)
                .track()
    }

    /**
     * Tab impression and tab page view carry the same two parameters and differ only in event
     * name, so tab_id and tab_type must be kept in step across both.
     */
    fun trackNewsTabImp(tabId: Int, tabType: Int) {
        EventTracker(Name.NEWS_TAB_IMP)
                .addParam(Key.TAB_ID, tabId)
                .addParam(Key.TAB_TYPE, tabType)
                .track()
    }

    fun trackNewsTabPv(tabId: Int, tabType: Int) {
        EventTracker(Name.NEWS_TAB_PV)
                .addParam(Key.TAB_ID, tabId)
                .addParam(Key.TAB_TYPE, tabType)
                .track()
    }

    /**
     * Impression of an article inside a tab, identified by tab_id, article_id and item_type.
     */
    fun trackArticleImp(tabId: Int, articleId: Int, itemType: Int) {
        EventTracker(Name.ARTICLE_IMP)
                .addParam(Key.TAB_ID, tabId)
                .addParam(Key.ARTICLE_ID, articleId)
                .addParam(Key.ITEM_TYPE, itemType)
                .track()
    }

    /**
     * Sends the same articleImp event with only article_id and item_type, so receivers must allow
     * tab_id to be absent.
     */
    fun trackArticleImpFromRelated(articleId: Int, itemType: Int) {
        EventTracker(Name.ARTICLE_IMP)
                .addParam(Key.ARTICLE_ID, articleId)
                .addParam(Key.ITEM_TYPE, itemType)
                .track()
    }

    /**
     * A negative tabId or itemIndex is passed as null instead of a number, and non-negative values
     * are sent as strings: tabId -1 with itemIndex 3 gives tab_id null and item_index "3".
     */
    fun trackArticlePv(tabId: Int, articleId: Int, itemType: Int, itemIndex: Int) {
        EventTracker(Name.ARTICLE_PV)
                .addParam(Key.TAB_ID, if (tabId < 0) null else tabId.toString())
                .addParam(Key.ARTICLE_ID, articleId)
                .addParam(Key.ITEM_TYPE, itemType)
                .addParam(Key.ITEM_INDEX, if (itemIndex < 0) null else itemIndex.toString())
                .track()
    }

    /**
     * Same articlePv event with only article_id and item_type, with no tab or position.
     */
    fun trackArticlePvWithoutTab(articleId: Int, itemType: Int) {
        EventTracker(Name.ARTICLE_PV)
                .addParam(Key.ARTICLE_ID, articleId)
                .addParam(Key.ITEM_TYPE, itemType)
                .track()
    }

    /**
     * Unlike trackArticlePv, the id goes under item_id, and tab and index are sent as raw ints,
     * negative values included.
     */
    fun trackArticleSending(tabId: Int, itemId: Int, itemType: Int, itemIndex: Int) {
        EventTracker(Name.ARTICLE_SENDING)
                .addParam(Key.TAB_ID, tabId)
                .addParam(Key.ITEM_ID, itemId)
                .addParam(Key.ITEM_TYPE, itemType)
                .addParam(Key.ITEM_INDEX, itemIndex)
                .track()
    }

    /**
     * articleSending with only item_id and item_type.
     */
    fun trackArticleSendingFromArticle(itemId: Int, itemType: Int) {
        EventTracker(Name.ARTICLE_SENDING)
                .addParam(Key.ITEM_ID,itemId)
                .addParam(Key.ITEM_TYPE, itemType)
                .track()
    }

    /**
     * Share on and off send one articleShare event and differ only in is_shared, 1 or 0.
     */
    fun trackArticleShareOn(itemId: Int, itemType: Int, reactionType: Int) {
        trackArticleShare(itemId, itemType, reactionType, 1)
    }

    fun trackArticleShareOff(itemId: Int, itemType: Int, reactionType: Int) {
        trackArticleShare(itemId, itemType, reactionType, 0)
    }

    /**
     * apply returns the tracker itself, so all four params are attached before track runs.
     */
    private fun trackArticleShare(itemId: Int, itemType: Int, reactionType: Int, isShared: Int) {
        EventTracker(Name.ARTICLE_SHARE).apply {
            addParam(Key.ITEM_ID, itemId)
            addParam(Key.ITEM_TYPE, itemType)
            addParam(Key.REACTION_TYPE, reactionType)
            addParam(Key.IS_SHARED, isShared)
        }.track()
    }

    /**
     * Follow and unfollow differ only in event name, and both carry just tab_id.
     */
    fun trackOfficialAccountFollow(tabId: Int) {
        EventTracker(Name.OFFICIAL_ACCOUNT_FOLLOW)
            .addParam(Key.TAB_ID, tabId)
            .track()
    }

    fun trackOfficialAccountUnfollow(tabId: Int) {
        EventTracker(Name.OFFICIAL_ACCOUNT_UNFOLLOW)
            .addParam(Key.TAB_ID, tabId)
            .track()
    }

    /**
     * Tap on an article; the position goes under order, while the page view that
     * trackOnShowArticle sends with it puts the same position under item_index.
     */
    fun trackTapArticle(tabId: Int, articleId: Int, itemType: Int, order: Int) {
        EventTracker( Name.ARTICLE_TAP)
                .addParam(Key.TAB_ID, tabId)
                .addParam(Key.ARTICLE_ID, articleId)
                .addParam(Key.ITEM_TYPE, itemType)
                .addParam(Key.ORDER, order)
                .track()
    }

    /**
     * Ads use the AdTap event and the ad_id key; the position key order matches trackTapArticle.
     */
    fun trackTapAd(tabId: Int, adId: Int, itemType: Int, order: Int) {
        EventTracker(Name.AD_TAP)
                .addParam(Key.TAB_ID, tabId)
                .addParam(Key.AD_ID, adId)
                .addParam(Key.ITEM_TYPE, itemType)
                .addParam(Key.ORDER, order)
                .track()
    }

    /**
     * This and the following tap and back methods each record a single action with no parameters,
     * so the event name alone tells them apart.
     */
    fun trackTapNewsConfigButton() {
        EventTracker(Name.NEWS_CONFIG_BUTTON_TAP).track()
    }

    fun trackTapNewsChildren() {
        EventTracker(Name.NEWS_CHILDREN_AREA_TAP).track()
    }

    fun trackTapNewsEditChildren() {
        EventTracker(Name.NEWS_CHILD_CONFIG_ROW_TAP).track()
    }

    fun trackTapNewsTabSetting() {
        EventTracker(Name.NEWS_TAB_SORT_ROW_TAP).track()
    }

    fun trackTapNewsFavorite() {
        EventTracker(Name.NEWS_FAVORITE_ROW_TAP).track()
    }

    fun trackBackNewsConfig() {
        EventTracker(Name.NEWS_CONFIG_CLOSE_BUTTON_TAP).track()
    }

    fun trackSaveNewsEditChildren() {
        EventTracker(Name.NEWS_CHILD_CONFIG_SAVE_BUTTON_TAP).track()
    }

    fun trackBackNewsEditChildren() {
        EventTracker(Name.NEWS_CHILD_CONFIG_BACK_BUTTON_TAP).track()
    }

    /**
     * Ok and Cancel on the alert map to the MoveTap and CancelTap events respectively.
     */
    fun trackTapNewsEditChildrenAlertOk() {
        EventTracker(Name.NEWS_CHILD_CONFIG_BACK_ALERT_MOVE_TAP).track()
    }

    fun trackTapNewsEditChildrenAlertCancel() {
        EventTracker(Name.NEWS_CHILD_CONFIG_BACK_ALERT_CANCEL_TAP).track()
    }

    fun trackTapNewsEditChildrenAdd() {
        EventTracker(Name.NEWS_CHILD_CONFIG_ADD_CHILD_ROW_TAP).track()
    }

    fun trackBackNewsEditChildForm() {
        EventTracker(Name.NEWS_ADD_CHILD_BACK_BUTTON_TAP).track()
    }

    fun trackSaveNewsEditChildForm() {
        EventTracker(Name.NEWS_ADD_CHILD_REGISTER_BUTTON_TAP).track()
    }

    /**
     * Save, back and the alert's Ok and Cancel for tab sorting mirror the child-config set above.
     */
    fun trackSaveNewsTabSetting() {
        EventTracker(Name.NEWS_TAB_SORT_SAVE_BUTTON_TAP).track()
    }

    fun trackBackNewsTabSetting() {
        EventTracker(Name.NEWS_TAB_SORT_BACK_BUTTON_TAP).track()
    }

    fun trackTapNewsTabSettingAlertOk() {
        EventTracker(Name.NEWS_TAB_SORT_BACK_ALERT_MOVE_TAP).track()
    }

    fun trackTapNewsTabSettingAlertCancel() {
        EventTracker(Name.NEWS_TAB_SORT_BACK_ALERT_CANCEL_TAP).track()
    }

    fun trackBackNewsFavorite() {
        EventTracker(Name.NEWS_FAVORITE_BACK_BUTTON_TAP).track()
    }

    /**
     * Impression, close and exec of the profile prompt all carry the same type key, letting the
     * three be matched per type.
     */
    fun trackShowProfilePromptDialog(type: Int) {
        EventTracker(Name.NEWS_PROFILE_EDIT_POPUP_IMP)
                .addParam(Key.TYPE, type)
                .track()
    }

    fun trackCloseProfilePromptDialog(type: Int) {
        EventTracker(Name.NEWS_PROFILE_EDIT_POPUP_CLOSE_BUTTON_TAP)
                .addParam(Key.TYPE, type)
                .track()
    }

    fun trackTapProfilePromptButton(type: Int) {
        EventTracker(Name.NEWS_PROFILE_EDIT_POPUP_EXEC_BUTTON_TAP)
                .addParam(Key.TYPE, type)
                .track()
    }

    /**
     * Exception cases are reported as ordinary events with no details such as a message or stack
     * trace.
     */
    fun trackChildrenAreaNullPointerException() {
        EventTracker(Name.NEWS_CHILDREN_AREA_NULL_POINTER_EXCEPTION).track()
    }

    fun trackFragmentIllegalStateException() {
        EventTracker(Name.NEWS_FRAGMENT_ILLEGAL_STATE_EXCEPTION).track()
    }

    fun trackNewsOfficialAccountFollowedPopupImp() {
        EventTracker(Name.NEWS_OFFICIAL_ACCOUNT_FOLLOWED_POPUP_IMP).track()
    }

    /**
     * isFromDeepLink is an Int flag rather than a Boolean, and its key is camelCase, unlike the
     * snake_case keys.
     */
    fun trackScreenNewsOfficialAccountFollow(isFromDeepLink: Int) {
        EventTracker(Name.SCREEN_NEWS_OFFICIAL_ACCOUNT_FOLLOW)
            .addParam(Key.IS_FROM_DEEP_LINK, isFromDeepLink)
            .track()
    }

    /**
     * Opening the official account detail sends the item's id and type.
     */
    fun trackNewsOpenOfficialAccountDetailViewTap(itemId: Int, itemType: Int) {
        EventTracker(Name.NEWS_OPEN_OFFICIAL_ACCOUNT_DETAIL_VIEW_TAP)
            .addParam(Key.ITEM_ID, itemId)
            .addParam(Key.ITEM_TYPE, itemType)
            .track()
    }

    /**
     * Uses official_account_tab_id rather than tab_id for the tapped cell's tab.
     */
    fun trackNewsOfficialAccountListCellTap(officialAccountTabId: Int) {
        EventTracker(Name.NEWS_OFFICIAL_ACCOUNT_LIST_CELL_TAP)
            .addParam(Key.OFFICIAL_ACCOUNT_TAB_ID, officialAccountTabId)
            .track()
    }

    /**
     * Carries item_id and item_type, the same pair as trackNewsOpenOfficialAccountDetailViewTap.
     */
    fun trackNewsArticleRightNavToOfficialAccountTap(itemId: Int, itemType: Int) {
        EventTracker(Name.NEWS_ARTICLE_RIGHT_NAV_TO_OFFICIAL_ACCOUNT_TAP)
            .addParam(Key.ITEM_ID, itemId)
            .addParam(Key.ITEM_TYPE, itemType)
            .track()
    }

    /**
     * Event names exactly as sent; the strings mix camelCase with the capitalised ArticleTap and
     * AdTap, and changing any value starts a new event name downstream.
     */
    private object Name {
        const val SCREEN_NEWS_TOP = "screenNewsTop"
        const val NEWS_TAB_IMP = "newsTabImp"
        const val NEWS_TAB_PV = "newsTabPv"
        const val ARTICLE_IMP = "articleImp"
        const val ARTICLE_PV = "articlePv"
        const val APPS_FLYER_ARTICLE_PV = "event_article_pv"
        const val ARTICLE_SENDING = "articleSending"
        const val ARTICLE_SHARE = "articleShare"
        const val ARTICLE_TAP = "ArticleTap"
        const val AD_TAP = "AdTap"
        const val NEWS_CONFIG_BUTTON_TAP = "newsConfigButtonTap"
        const val NEWS_CHILDREN_AREA_TAP = "newsChildrenAreaTap"
        const val NEWS_CHILD_CONFIG_ROW_TAP = "newsChildConfigRowTap"
        const val NEWS_TAB_SORT_ROW_TAP = "newsTabSortRowTap"
        const val NEWS_FAVORITE_ROW_TAP = "newsFavoriteRowTap"
        const val NEWS_CONFIG_CLOSE_BUTTON_TAP = "newsConfigCloseButtonTap"
        const val NEWS_CHILD_CONFIG_SAVE_BUTTON_TAP = "newsChildConfigSaveButtonTap"
        const val NEWS_CHILD_CONFIG_BACK_BUTTON_TAP = "newsChildConfigBackButtonTap"
        const val NEWS_CHILD_CONFIG_BACK_ALERT_MOVE_TAP = "newsChildConfigBackAlertMoveTap"
        const val NEWS_CHILD_CONFIG_BACK_ALERT_CANCEL_TAP = "newsChildConfigBackAlertCancelTap"
        const val NEWS_CHILD_CONFIG_ADD_CHILD_ROW_TAP = "newsChildConfigAddChildRowTap"
        const val NEWS_ADD_CHILD_BACK_BUTTON_TAP = "newsAddChildBackButtonTap"
        const val NEWS_ADD_CHILD_REGISTER_BUTTON_TAP = "newsAddChildRegisterButtonTap"
        const val NEWS_TAB_SORT_SAVE_BUTTON_TAP = "newsTabSortSaveButtonTap"
        const val NEWS_TAB_SORT_BACK_BUTTON_TAP = "newsTabSortBackButtonTap"
        const val NEWS_TAB_SORT_BACK_ALERT_MOVE_TAP = "newsTabSortBackAlertMoveTap"
        const val NEWS_TAB_SORT_BACK_ALERT_CANCEL_TAP = "newsTabSortBackAlertCancelTap"
        const val NEWS_FAVORITE_BACK_BUTTON_TAP = "newsFavoriteBackButtonTap"
        const val NEWS_PROFILE_EDIT_POPUP_IMP = "newsProfileEditPopupImp"
        const val NEWS_PROFILE_EDIT_POPUP_CLOSE_BUTTON_TAP = "newsProfileEditPopupCloseButtonTap"
        const val NEWS_PROFILE_EDIT_POPUP_EXEC_BUTTON_TAP = "newsProfileEditPopupExecButtonTap"
        const val NEWS_CHILDREN_AREA_NULL_POINTER_EXCEPTION = "newsChildrenAreaNullPointerException"
        const val NEWS_FRAGMENT_ILLEGAL_STATE_EXCEPTION = "newsFragmentIllegalStateException"
        const val NEWS_OFFICIAL_ACCOUNT_FOLLOWED_POPUP_IMP = "newsOfficialAccountFollowedPopupImp"
        const val OFFICIAL_ACCOUNT_FOLLOW = "officialAccountFollow"
        const val OFFICIAL_ACCOUNT_UNFOLLOW = "officialAccountUnfollow"
        const val SCREEN_NEWS_OFFICIAL_ACCOUNT_FOLLOW = "screenNewsOfficialAccountFollow"
        const val NEWS_OPEN_OFFICIAL_ACCOUNT_DETAIL_VIEW_TAP = "newsOpenOfficialAccountDetailViewTap"
        const val NEWS_OFFICIAL_ACCOUNT_LIST_CELL_TAP = "newsOfficialAccountListCellTap"
        const val NEWS_ARTICLE_RIGHT_NAV_TO_OFFICIAL_ACCOUNT_TAP = "newsArticleRightNavToOfficialAccountTap"
    }

    /**
     * Parameter names exactly as sent; most are snake_case, and each key is shared by every event
     * that uses it, so changing one value renames it in all of them.
     */
    private object Key {
        const val TAB_ID = "tab_id"
        const val TAB_TYPE = "tab_type"
        const val ARTICLE_ID = "article_id"
        const val ITEM_TYPE = "item_type"
        const val ITEM_ID = "item_id"
        const val ITEM_INDEX = "item_index"
        const val ORDER = "order"
        const val REACTION_TYPE = "reaction_type"
        const val IS_SHARED = "is_shared"
        const val TYPE = "type"
        const val IS_FROM_DEEP_LINK = "isFromDeepLink"
        const val OFFICIAL_ACCOUNT_TAB_ID = "official_account_tab_id"
        const val AD_ID = "ad_id"
    }
}
