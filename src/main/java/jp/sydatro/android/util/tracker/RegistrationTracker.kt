/*
 * Records analytics events for the registration flow, the child-profile screens and the
 * mail-registration prompts, with one function per screen view or tap. Every function builds an
 * EventTracker from a fixed event name in Name, attaches any parameters under keys from Key, and
 * ends the chain with track. No state is kept between calls, because each call creates its own
 * EventTracker. The functions are @JvmStatic, so Java callers can invoke them directly on
 * RegistrationTracker without going through its INSTANCE.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.util.puree.tracker.EventTracker

import kotlin.jvm.JvmStatic

/**
 * チュートリアル関連のトラッキング
 *
 */
object RegistrationTracker {

    /**
     * イベント名
     *
     */
    object Name {
        /**
         * Each string is sent as-is as the recorded event name, so editing a value changes what is
         * recorded. Renaming a constant only affects Kotlin callers in this module, because the
         * fields are internal.
         */
        internal val SCREEN_REGISTRATION_TOP = "screenRegistrationTop"
        internal val START_BUTTON_ON_REGISTRATION_TOP_TAP = "startButtonOnRegistrationTopTap"
        internal val LOGIN_LINK_ON_REGISTRATION_TOP_TAP = "loginLinkOnRegistrationTopTap"
        internal val INVITED_BUTTON_ON_GUIDANCE_TAP = "invitedButtonOnGuidanceTap"
        internal val START_BUTTON_ON_GUIDANCE_TAP = "startButtonOnGuidanceTap"
        internal val LOGIN_LINK_ON_GUIDANCE_TAP = "loginLinkOnGuidanceTap"
        internal val NEXT_BUTTON_ON_INPUT_PROFILE_TAP = "nextButtonOnInputProfileTap"
        internal val PHOTO_BUTTON_ON_INPUT_CHILD_PROFILE_TAP = "photoButtonOnInputChildProfileTap"
        internal val REGISTER_BUTTON_ON_INPUT_CHILD_PROFILE_TAP = "registerButtonOnInputChildProfileTap"
        internal val SKIP_LINK_ON_INPUT_CHILD_PROFILE_TAP = "skipLinkOnInputChildProfileTap"
        internal val DELETE_LINK_ON_INPUT_CHILD_PROFILE_TAP = "deleteLinkOnInputChildProfileTap"
        internal val CHILD_ON_REGISTRATION_CHILDREN_TAP = "childOnRegistrationChildrenTap"
        internal val ADD_BUTTON_ON_REGISTRATION_CHILDREN_TAP = "addButtonOnRegistrationChildrenTap"
        internal val FINISH_BUTTON_ON_REGISTRATION_CHILDREN_TAP = "finishButtonOnRegistrationChildrenTap"
        internal val MAIL_REGISTRATION_BANNER_ON_CONFIG_TOP_TAP = "mailRegistrationBannerOnConfigTopTap"
        internal val MAIL_REGISTRATION_BUTTON_ON_CONFIG_DETAIL_TAP = "mailRegistrationButtonOnConfigDetailTap"
        internal val MAIL_REGISTRATION_ON_INVITATION_TUTORIAL_TAP = "mailRegistrationOnInvitationTutorialTap"
        internal val SCREEN_MAIL_REGISTRATION_PROMPT_POPUP = "screenMailRegistrationPromptPopup"
        internal val MAIL_REGISTRATION_PROMPT_POPUP_TAP = "mailRegistrationPromptPopupTap"
        internal val REGISTRATION_BUTTON_ON_CONFIG_REGISTRATION_MAIL_TAP = "registrationButtonOnConfigRegistrationMailTap"
        internal val ABNORMAL_UUID_LOGIN = "abnormalUuidLogin"
    }

    /**
     * パラメータキー
     *
     */
    object Key {
        /** 招待あり/なし */
        internal val IS_INVITATION = "is_invitation"

        /** 顔登録したか(true/false) */
        internal val HAS_FACE = "has_face"

        /** 子どもの数 */
        internal val CHILD_COUNT = "child_count"

        /** 新規/既存ユーザー */
        internal val IS_FIRST_USER = "is_firstuser"

        /** 表示回数 */
        internal val POPUP_COUNT = "count"
    }

    /**
     * スクリーンのviewtracker
     */
    @JvmStatic
    fun trackScreenRegistrationTop() {
        // Records the display of the registration top screen rather than a tap, and sends the name
        // with no parameters.
        EventTracker(Name.SCREEN_REGISTRATION_TOP).track()
    }

    /**
     * 親登録画面の「招待を受けていない」場合の次ボタンタップ
     */
    @JvmStatic
    fun trackStartButtonOnRegistrationTopTap() {
        EventTracker(Name.START_BUTTON_ON_REGISTRATION_TOP_TAP).track()
    }

    /**
     * 親登録画面のログインリンクタップ
     */
    @JvmStatic
    fun trackLoginLinkOnRegistrationTopTap() {
        EventTracker(Name.LOGIN_LINK_ON_REGISTRATION_TOP_TAP).track()
    }

    /**
     * 招待有の場合の家族招待保持ボタンタップ
     */
    @JvmStatic
    fun trackInvitedButtonOnGuidanceTap() {
        // Together with the start-button event below, this splits the guidance screen's invited
        // and non-invited paths into two separate event names instead of one event with an
        // is_invitation parameter.
        EventTracker(Name.INVITED_BUTTON_ON_GUIDANCE_TAP).track()
    }

    /**
     * 招待無の場合の開始ボタンタップ
     */
    @JvmStatic
    fun trackStartButtonOnGuidanceTap() {
        EventTracker(Name.START_BUTTON_ON_GUIDANCE_TAP).track()
    }

    /**
     * 招待画面のログインリンクタップ
     */
    @JvmStatic
    fun trackLoginLinkOnGuidanceTap() {
        EventTracker(Name.LOGIN_LINK_ON_GUIDANCE_TAP).track()
    }

    /**
     * 「次へ」タップ（親のプロフィール入力）
     */
    @JvmStatic
    fun trackNextButtonOnInputProfileTap(isInvitation: Boolean) {
        // The Boolean goes under is_invitation, so this single event name covers both invited and
        // non-invited users. Parameters are chained before track, which ends the chain.
        EventTracker(Name.NEXT_BUTTON_ON_INPUT_PROFILE_TAP)
                .addParam(Key.IS_INVITATION, isInvitation)
                .track()
    }

    /**
     * 写真の登録のタップ（子供の編集画面）
     */
    @JvmStatic
    fun trackPhotoButtonOnInputChildProfileTap() {
        // This event and the skip and delete taps below send only the bare event name. Only the
        // register tap on this screen carries a parameter.
        EventTracker(Name.PHOTO_BUTTON_ON_INPUT_CHILD_PROFILE_TAP).track()
    }

    /**
     * 子プロフィール入力のタップ
     */
    @JvmStatic
    fun trackRegisterButtonOnInputChildProfileTap(hasFace: Boolean) {
        // hasFace is sent unchanged under has_face. For example, false records has_face=false even
        // though the register tap itself happened.
        EventTracker(Name.REGISTER_BUTTON_ON_INPUT_CHILD_PROFILE_TAP)
                .addParam(Key.HAS_FACE, hasFace)
                .track()
    }

    /**
     * スキップボタン押下する
     */
    @JvmStatic
    fun trackSkipLinkOnInputChildProfileTap() {
        EventTracker(Name.SKIP_LINK_ON_INPUT_CHILD_PROFILE_TAP).track()
    }

    /**
     * 削除のタップ
     */
    @JvmStatic
    fun trackDeleteLinkOnInputChildProfileTap() {
        EventTracker(Name.DELETE_LINK_ON_INPUT_CHILD_PROFILE_TAP).track()
    }

    /**
     * サムネイルのタップ
     */
    @JvmStatic
    fun trackChildOnRegistrationChildrenTap() {
        EventTracker(Name.CHILD_ON_REGISTRATION_CHILDREN_TAP).track()
    }

    /**
     * 追加ボタンのタップ（＋マーク）
     */
    @JvmStatic
    fun trackAddButtonOnRegistrationChildrenTap() {
        EventTracker(Name.ADD_BUTTON_ON_REGISTRATION_CHILDREN_TAP).track()
    }

    /**
     * 完了ボタンタップ（子供登録後）
     */
    @JvmStatic
    fun trackFinishButtonOnRegistrationChildrenTap(childCount: Int) {
        // childCount is passed through without range checks, so a caller passing 0 records
        // child_count=0 exactly as given.
        EventTracker(Name.FINISH_BUTTON_ON_REGISTRATION_CHILDREN_TAP)
                .addParam(Key.CHILD_COUNT, childCount)
                .track()
    }

    /**
     * メールアドレス登録バナータップ
     */
    @JvmStatic
    fun trackMailRegistrationBannerOnConfigTopTap() {
        // This event and the two that follow give separate names to three different entry points
        // into mail registration, so each source is counted on its own.
        EventTracker(Name.MAIL_REGISTRATION_BANNER_ON_CONFIG_TOP_TAP).track()
    }

    /**
     * 設定一覧のメールアドレス登録ボタンタップ
     */
    @JvmStatic
    fun trackMailRegistrationButtonOnConfigDetailTap() {
        EventTracker(Name.MAIL_REGISTRATION_BUTTON_ON_CONFIG_DETAIL_TAP).track()
    }

    /**
     * 招待時のメールアドレス登録ボタンタップ
     */
    @JvmStatic
    fun trackMailRegistrationOnInvitationTutorialTap() {
        EventTracker(Name.MAIL_REGISTRATION_ON_INVITATION_TUTORIAL_TAP).track()
    }

    /**
     * メールアドレス登録誘導画面のviewtracker
     */
    @JvmStatic
    fun trackScreenMailRegistrationPromptPopup(isFirstUser: Boolean, popupCount: Int) {
        // Both parameters are passed through unchanged. For example, isFirstUser=false and
        // popupCount=2 send is_firstuser=false and count=2.
        EventTracker(Name.SCREEN_MAIL_REGISTRATION_PROMPT_POPUP)
                .addParam(Key.IS_FIRST_USER, isFirstUser)
                .addParam(Key.POPUP_COUNT, popupCount)
                .track()
    }

    /**
     * 登録するボタンのタップ
     */
    @JvmStatic
    fun trackMailRegistrationPromptPopupTap(isFirstUser: Boolean, popupCount: Int) {
        // Sends the same two keys as the view event above but under a distinct event name, so taps
        // are counted separately from displays.
        EventTracker(Name.MAIL_REGISTRATION_PROMPT_POPUP_TAP)
                .addParam(Key.IS_FIRST_USER, isFirstUser)
                .addParam(Key.POPUP_COUNT, popupCount)
                .track()
    }

    /**
     * 設定一覧のメールアドレス登録ボタン
     */
    @JvmStatic
    fun trackRegistrationButtonOnConfigRegistrationMailTap() {
        EventTracker(Name.REGISTRATION_BUTTON_ON_CONFIG_REGISTRATION_MAIL_TAP).track()
    }

    /** 異常なuuidでのログインエラー */
    @JvmStatic
    fun trackAbnormalUuidLogin() {
        // Sends only the event name with no uuid details attached, so each call records one
        // occurrence.
        EventTracker(Name.ABNORMAL_UUID_LOGIN).track()
    }
}
