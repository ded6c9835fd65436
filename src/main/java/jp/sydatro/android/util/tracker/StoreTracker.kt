/*
 * Records store analytics through two channels. Most taps and screens send the id of a Name entry
 * through EventTracker, while account registration and the store top screen post the entry's
 * adjustKey through AdjustManager instead. Name ties each event to both values, and adjustKey
 * defaults to AdjustManager.Key.Empty for entries that only use EventTracker. The functions hold
 * no state and are not @JvmStatic, so Java callers reach them through StoreTracker.INSTANCE.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.AdjustManager
import jp.sydatro.android.util.puree.tracker.EventTracker

object StoreTracker {

    /**
     * id is the EventTracker event name and adjustKey the AdjustManager key. The functions below
     * read only one of the two fields for any given entry.
     */
    enum class Name(
            val id: String,
            val adjustKey: AdjustManager.Key = AdjustManager.Key.Empty) {
        /**
         * For this entry and the ones through StoreSpecifiedCommercialTransactionMenuTap, only id
         * is read, and adjustKey stays at Key.Empty.
         */
        StorePhotoCalendarTabTap("storePhotoCalendarTabTap"),   //フォトカレンダータブタップ
        StorePhotoBookTabTap("storePhotoBookTabTap"),           //フォトブックタブタップ
        StorePhotoPrintTabTap("storePhotoPrintTabTap"),         //プリントタブタップ
        StoreMenuTap("storeMenuTap"),                           //メニュータップ
        ScreenStoreMenuPage("screenStoreMenuPage"),             //メニュー一覧画面
        StoreManageAddressMenuTap("storeManageAddressMenuTap"), //配送先管理タップ
        StoreManageCreditCardMenuTap("storeManageCreditCardMenuTap"), //決済情報管理タップ
        StoreQAMenuTap("storeQAMenuTap"),                       //ストアのよくある質問&問い合わせタップ
        StoreOrderHistoryMenuTap("storeOrderHistoryMenuTap"),   //ストアの注文履歴タップ
        StoreSupportMenuTap("storeSupportMenuTap"),             //ストアサポートタップ
        StorePrivacyPolicyMenuTap("storePrivacyPolicyMenuTap"), //メニュー一覧のプライバシーポリシータップ
        StoreTermsOfUseMenuTap("storeTermsOfUseMenuTap"),       //メニュー一覧の利用規約タップ
        StoreSpecifiedCommercialTransactionMenuTap("storeSpecifiedCommercialTransactionMenuTap"), //メニュー一覧の特定商取引法に基づく表記タップ
        /**
         * This entry keeps an id, but trackRegisterAccountTap reads only its adjustKey, so no
         * EventTracker event is sent for it.
         */
        StoreRegisterAccount("storeRegisterAccount", AdjustManager.Key.PhotoCalendarRegisterAccount),  //フォトカレンダーアカウント登録ボタンタップ
        /**
         * Used only through its adjustKey by trackScreenStore; its id is not read anywhere in this
         * object.
         */
        ScreenStoreTop("", AdjustManager.Key.StoreTopPV)
    }

    /**
     * フォトカレンダータブタップ
     */
    fun trackStorePhotoCalendarTabTap() {
        // This function and every tracker down to the commercial-transaction tap pass only the
        // entry's id to EventTracker, with no parameters.
        EventTracker(Name.StorePhotoCalendarTabTap.id).track()
    }

    /**
     * フォトブックタブタップ
     */
    fun trackStorePhotoBookTabTap() {
        EventTracker(Name.StorePhotoBookTabTap.id).track()
    }

    /**
     * プリントタブタップ
     */
    fun trackStorePhotoPrintTabTap() {
        EventTracker(Name.StorePhotoPrintTabTap.id).track()
    }

    /**
     * メニュータップ
     */
    fun trackStoreMenuTap() {
        EventTracker(Name.StoreMenuTap.id).track()
    }

    /**
     * メニュー一覧画面
     */
    fun trackScreenStoreMenuPage() {
        EventTracker(Name.ScreenStoreMenuPage.id).track()
    }

    /**
     * 配送先管理タップ
     */
    fun trackStoreManageAddressMenuTap() {
        EventTracker(Name.StoreManageAddressMenuTap.id).track()
    }

    /**
     * 決済情報管理タップ
     */
    fun trackStoreManageCreditCardMenuTap() {
        EventTracker(Name.StoreManageCreditCardMenuTap.id).track()
    }

    /**
     * ストアのよくある質問&問い合わせタップ
     */
    fun trackStoreQAMenuTap() {
        EventTracker(Name.StoreQAMenuTap.id).track()
    }

    /**
     * ストアの注文履歴タップ
     */
    fun trackStoreOrderHistoryMenuTap() {
        EventTracker(Name.StoreOrderHistoryMenuTap.id).track()
    }

    /**
     * ストアサポートタップ
     */
    fun trackStoreSupportMenuTap() {
        EventTracker(Name.StoreSupportMenuTap.id).track()
    }

    /**
     * メニュー一覧のプライバシーポリシータップ
     */
    fun trackStorePrivacyPolicyMenuTap() {
        EventTracker(Name.StorePrivacyPolicyMenuTap.id).track()
    }

    /**
     * メニュー一覧の利用規約タップ
     */
    fun trackStoreTermsOfUseMenuTap() {
        EventTracker(Name.StoreTermsOfUseMenuTap.id).track()
    }

    /**
     * メニュー一覧の特定商取引法に基づく表記タップ
     */
    fun trackStoreSpecifiedCommercialTransactionMenuTap() {
        EventTracker(Name.StoreSpecifiedCommercialTransactionMenuTap.id).track()
    }

    /**
     * フォトカレンダーアカウント登録ボタンタップ
     */
    fun trackRegisterAccountTap() {
        // Unlike the functions above, this bypasses EventTracker and posts only the AdjustManager
        // key.
        AdjustManager.postEvent(Name.StoreRegisterAccount.adjustKey)

    }

    /**
     * ストアトップのPVトラッキング
     */
    fun trackScreenStore() {
        // The store top view is recorded only through AdjustManager, with no matching EventTracker
        // event.
        AdjustManager.postEvent(Name.ScreenStoreTop.adjustKey)

    }

}
