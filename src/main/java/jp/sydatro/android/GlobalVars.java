/*
 * Holds app-wide static state and constants: server endpoints, client and device identifiers,
 * login and session flags, the current user and school classes, plus the activity request codes,
 * permission request codes, broadcast action strings and preference keys that screens use to talk
 * to each other. The mutable endpoint and version fields start at defaults and are filled by
 * initVars, which reads the package info and named string resources from a Context.
 * initUseSdStampPath separately decides the stamp storage flag through StampUtils. Code that reads
 * host, protocol, version or userAgent before initVars has run sees the defaults, mostly "". The
 * mutable fields are plain statics with no locking, so every thread shares one value.
 */
package jp.sydatro.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.model.User;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.stamp.StampUtils;

/**
 * アプリ内の共通変数を宣言しているクラス
 */
public class GlobalVars {

    /** イベントポップアップの画像URL */
    public static String EVENT_POPUP_IMAGE_URL = "https://static.example/campaign/event-popup/bnr_pop_eventtab.png";

	/** バージョン名(バージョンコード) */
    public static String version = "";

    /** appバージョン名 */
    public static String appVersion = "";

    /** Cookie保持用の変数 */
    public static String cookie = "";

    /** 通信先サーバーのプロトコル */
    public static String protocol = "";

    /** 通信先サーバーのホスト */
    public static String host = "";

    /** 広告サーバーのホスト */
    public static String ad_server_host = "";

    /** APIのパス */
    public static String api = "native_api";

    /** 広告サーバーのAPIパス */
    public static String ad_server_api = "api/client/v2";

    /** 広告サーバーのプロトコル */
    public static String ad_server_protocol = "";

    /** スクール用サーバーのプロトコル */
    public static String school_protocol = "";

    /** スクール用サーバーのホスト */
    public static String school_host = "";

    /** API、Web共通のクライアント名 */
    public static String xClient = "sydatroApp/androidNative";

    /** API、Web共通のユーザーエージェント */
    public static String userAgent = "sydatroAndroid";

    /** ユーザーのデバイス名 */
    public static String device = Build.MODEL + "(" + Build.PRODUCT + ")";

    /** ユーザーのOs名 */
    public static String os = "Android";

    /** ユーザーのOsバージョン */
    public static String osVersion = Build.VERSION.RELEASE;

    /** アプリのパッケージ名 */
    public static String packageName = "";

    /** GCMのセンダーID */
    public static String gcm_sender_id = "";

    /** FacebookのアプリID */
    public static String facebook_app_id = "";

    /** ディスクキャッシュの最大サイズ(32MB) */
    public static final int DISK_CACHE_MEMORY_MAX_SIZE = 32 * 1024 * 1024;

    /** 外部ストレージ上の保存先フォルダ */
    public static final String sdcardFolder = Environment.getExternalStorageDirectory().getPath() + "/sydatro/";

    /** 一時ファイルの保存先フォルダ */
    public static final String sdcardTmpFolder = sdcardFolder + "tmp/";

    /** ログイン状態 */
    public static boolean isLogin = false;

    /** S3の写真保存先のホスト名 */
    public static String s3photoHost = "";

    /** 写真を選ぶ */
    public static final int ACTIVITY_RESULT_SELECT_PHOTO = 10;

    /** 動画を選ぶ */
    public static final int ACTIVITY_RESULT_SELECT_MOVIE = 20;

    /** 写真を撮る */
    public static final int ACTIVITY_RESULT_TAKE_PHOTO = 30;

    /**
     * Request code for the in-app camera flow. Its value differs from ACTIVITY_RESULT_TAKE_PHOTO's
     * 30, so a result handler can tell the two photo-taking flows apart.
     */
    public static final int ACTIVITY_RESULT_TAKE_PHOTO_SYDATRO_CAMERA = 35;

    /** 動画を撮る */
    public static final int ACTIVITY_RESULT_TAKE_MOVIE = 80;

    /** コメントへの返信を投稿 */
    public static final int ACTIVITY_RESULT_POST_REPLY_COMMENT = 100;

    /** 切り抜き */
    public static final int ACTIVITY_RESULT_CROP_PICK = 110;

    /** Facebookの認証 */
    public static final int ACTIVITY_RESULT_FACEBOOK_AUTH = 130;

    /** アルバムから写真をつけて投稿 */
    public static final int ACTIVITY_RESULT_POST_PHOTO_FROM_ALBUM = 140;

    /** 設定詳細 */
    public static final int ACTIVITY_RESULT_CONFIG_DETAIL = 150;

    /** ヘルスケアデータ投稿 */
    public static final int ACTIVITY_RESULT_POST_HEALTH_DATA = 60;

    /** ホームのお知らせ項目のタップ */
    public static final int ACTIVITY_RESULT_TAP_LIVING_NOTICE_ITEM = 120;

    /** 更新成功を通知する */
    public static final String UPDATE_SUCCESS_BROADCAST = "jp.sydatro.android.UPDATE_SUCCESS";

    /** ホームへの投稿追加を通知する */
    public static final String ADD_POST_TO_LIVING = "jp.sydatro.android.ADD_POST_TO_LIVING";

    /** 投稿成功を通知する */
    public static final String POST_SUCCESS_BROADCAST = "jp.sydatro.android.POST_SUCCESS";

    /** 登録完了を通知する */
    public static final String REGIST_FINISH_BROADCAST = "jp.sydatro.android.REGIST_FINISH";

    /** お知らせのバッジを設定する */
    public static final String SET_NOTICE_BADGE = "jp.sydatro.android.SET_NOTICE_BADGE";

    /** 家族のお知らせのバッジを設定する */
    public static final String SET_FAMILY_NOTICE_BADGE = "jp.sydatro.android.SET_FAMILY_NOTICE_BADGE";

    /** 設定のバッジを設定する */
    public static final String SET_CONFIG_BADGE = "jp.sydatro.android.SET_CONFIG_BADGE";

    /**
     * Broadcast action for the news badge, built on the same "jp.sydatro.android." prefix as the
     * other badge actions above.
     */
    public static final String SET_NEWS_BADGE = "jp.sydatro.android.SET_NEWS_BADGE";

    /**
     * Broadcast action for the school badge. Senders and receivers must use this exact string.
     */
    public static final String SET_SCHOOL_BADGE = "jp.sydatro.android.SET_SCHOOL_BADGE";

    /** アルバムの表示を切り替える */
    public static final String SWITCH_ALBUM = "jp.sydatro.android.SWITCH_ALBUM";

    /** アルバムの表示を切り替える(カレンダー形式) */
    public static final String SWITCH_ALBUM_CALENDAR = "jp.sydatro.android.SWITCH_ALBUM_CALENDAR";

    /** アルバムの表示を切り替える(タイル形式) */
    public static final String SWITCH_ALBUM_TILE = "jp.sydatro.android.SWITCH_ALBUM_TILE";

    /** スタンプの変更を通知する */
    public static final String STAMP_MODIFIED = "jp.sydatro.android.STAMP_MODIFIED";

    /** スタンプを表示する */
    public static final String STAMP_SHOW = "jp.sydatro.android.STAMP_SHOW";

    /** メインタブを隠す */
    public static final String HIDE_MAIN_TABS = "jp.sydatro.android.HIDE_MAIN_TABS";

    /**
     * This is the counterpart of HIDE_MAIN_TABS and uses the same "jp.sydatro.android." prefix.
     */
    public static final String SHOW_MAIN_TABS = "jp.sydatro.android.SHOW_MAIN_TABS";

    /** アルバムメニューを閉じる */
    public static final String CLOSE_ALBUM_MENU_BROADCAST = "jp.sydatro.android.CLOSE_ALBUM_MENU";

    /** マガジンの続きを読む */
    public static final String MAGAZINE_READMORE = "jp.sydatro.android.MAGAZINE_READMORE";

    /** マガジンのチャンネル追加 */
    public static final String CHANNEL_ADD = "jp.sydatro.android.MAGAZINE_CHANNEL_ADD";

    /** マガジンのチャンネル移動 */
    public static final String CHANNEL_MOVE = "jp.sydatro.android.MAGAZINE_CHANNEL_MOVE";

    /** マガジンのチャンネル削除 */
    public static final String CHANNEL_REMOVE = "jp.sydatro.android.MAGAZINE_CHANNEL_REMOVE";

    /** ユーザデータが変更されたことを通知する */
    public static final String USER_DATA_UPDATED = "jp.sydatro.android.USER_DATA_UPDATED";

    /** 更新チェックを行う */
    public static final String CHECK_UPDATE = "jp.sydatro.android.CHECK_UPDATE";

    /** アプリの終了を通知する */
    public static final String APP_FINISH_BROADCAST = "jp.sydatro.android.APP_FINISH";

    /** ニュース公式アカウントのフォローバルーン表示済フラグのキー */
    public static final String KEY_NEWS_OFFICIAL_ACCOUNT_FOLLOW_BALLOON_SHOWN = "newsOfficialAccountFollowBalloonShown";

    /**
     * Preference key. Unlike most keys here it is camelCase; the stored value is found only by
     * this exact text, so renaming it makes earlier saved values unreachable.
     */
    public static final String KEY_PASS_NEWS_GUIDANCE = "passNewsGuidance";

    /** プロフィール入力ダイアログ表示済フラグのキー */
    public static final String KEY_SHOWN_PROFILE_PROMPT_DIALOG = "shown_profile_prompt_dialog";

    /** メール送信促しポップアップを表示済フラグのキー */
    public static final String KEY_SHOWN_MAIL_PROMPT_POPUP = "shown_mail_prompt_popup";

    /** 新着記事があるか否か */
    public static final String KEY_HAS_UNREAD_ARTICLES = "has_unread_articles";

    /** 最後に記事を取得した時間 */
    public static final String KEY_LAST_TIME_OF_GETTING_ARTICLES = "last_time_of_getting_articles";

    /** 招待済みフラグのキー */
    public static final String KEY_HAS_INVITED = "has_invited";

    /** 登録済みフラグのキー */
    public static final String KEY_IS_REGISTERED = "is_registered";

    /** UUIDを保持するキー */
    public static final String KEY_UUID = "uuid";

    /** プロフィール変更フラグのキー */
    public static final String KEY_PROFILE_MODIFIED = "profile_modified";

    /** ストア初回利用ユーザーかどうかのフラグのキー */
    public static final String IS_STORE_FIRST_USER = "isStoreFirstUser";

    /** ユーザーの削除を通知する */
    public static final String USER_DELETED = "jp.sydatro.android.USER_DELETED";

    /** スクール登録完了を通知する */
    public static final String SCHOOL_REGISTER_FINISH_BROADCAST = "jp.sydatro.android.SCHOOL_REGISTER_FINISH";

    /** 初回更新の完了を通知する */
    public static final String FINISH_FIRST_UPDATE = "jp.sydatro.android.FINISH_FIRST_UPDATE";

    /** 初回更新の失敗を通知する */
    public static final String FAILURE_FIRST_UPDATE = "jp.sydatro.android.FAILURE_FIRST_UPDATE";

    /**
     * Broadcast action string with the shared package prefix.
     */
    public static final String TO_TAP_POST = "jp.sydatro.android.TO_TAP_POST";

    /** 初回アップロード通知のID */
    public static final int NOTIFICATION_ID_FIRST_UPLOAD = 100;

    /** 動画の最大長 */
    public static final int MAX_MOVIE_DURATION = 55;

    /** 動画の長さに加える余分な時間 */
    public static final int MOVIE_DURATION_EXTRA = 4;

    /** 通信のタイムアウト(ミリ秒) */
    public static final int TIMEOUT_MILLI_SEC = 90 * 1000;

    /** オリジナルスタンプの枠サイズ */
    public static final float ORIGINAL_STAMP_FRAME_SIZE = 440f;

    /** オリジナルスタンプのデフォルト */
    public static final String ORIGIINAL_STAMP_DEFAULT = "kodomo00smp";

    /** ホームへ戻る */
    public static final String GO_HOME = "jp.sydatro.android.GO_HOME";

    /** オリジナルスタンプのresultcode */
    public static final int ORISINAL_STAMP_RESULT_CODE = 600;

    /** オリジナルスタンプWebViewのresultcode */
    public static final int ORISINAL_STAMP_WEB_VIEW_RESULT = 610;

    /** SBプリント完了画面のresultcode */
    public static final int SB_PRINT_COMPLETE_VIEW_RESULT = 800;

    /** SBプリントアップロードビューのresultcode */
    public static final int SB_PRINT_UPLOAD_VIEW_RESULT = 810;

    /** パスコードViewのresultcode */
    public static final int PASSCODE_VIEW_RESULT = 700;

    /** パスコードのキー */
    public static final String PASS_CODE = "passcode";

    /** 更新チェックを行うかどうか */
    public static boolean isDoCheckUpdate = false;

    /**
     * Mutable flag that starts false; no method in this class sets it, so its value comes entirely
     * from callers.
     */
    public static boolean isPostingTweet = false;

    /** パスコード入力ミス回数のキー */
    public static final String PASS_CODE_MISS_TAKE = "passcodeMistake";

    /** 指紋認証有効フラグのキー */
    public static final String FINGER_PRINT_ENABLE_KEY = "enableFingerPrint";

    /** 指紋認証の最大失敗回数 */
    public static final int FINGER_PRINT_MISTAKE_TIME = 5;

    /** パスコードの最大失敗回数 */
    public static final int PASS_CODE_MAX_MISTAKE_TIME = 5;

    /** 更新チェックの間隔 */
    public static final int INTERVAL_FOR_CHECKUPDATE = 60 *30;

    /**
     * Mutable flag, false by default; nothing in this class changes it.
     */
    public static boolean doSwitchTi2Native = false;

    /** スタンプにSDカードのパスを使うかどうか */
    public static boolean useSdStampPath = true;

    /** 子どもの初期入力完了を通知する */
    public static final String CHILD_INITIAL_INPUT_DONE = "jp.sydatro.android.CHILD_INITIAL_INPUT_DONE";

    /**
     * The child and health-data actions from here down use the shared prefix. Each is matched as a
     * whole string, so a receiver registered for the old text would stop firing if one were
     * renamed.
     */
    public static final String CREATE_CHILD_DONE = "jp.sydatro.android.CREATE_CHILD_DONE";

    /**
     * Broadcast action for finishing a child's health-data input.
     */
    public static final String HEALTH_DATA_CHILD_INPUT_DONE = "jp.sydatro.android.HEALTH_DATA_CHILD_INPUT_DONE";

    /**
     * Broadcast action for showing the child-creation screen.
     */
    public static final String SHOW_CREATE_CHILD = "jp.sydatro.android.SHOW_CREATE_CHILD";

    /**
     * Broadcast action for skipping child creation.
     */
    public static final String SKIP_CREATE_CHILD = "jp.sydatro.android.SKIP_CREATE_CHILD";

    /**
     * Broadcast action for showing the child data input screen.
     */
    public static final String SHOW_INPUT_DATA_CHILD = "jp.sydatro.android.SHOW_INPUT_DATA_CHILD";

    /**
     * Broadcast action for showing the adult data input screen.
     */
    public static final String SHOW_INPUT_DATA_ADULT = "jp.sydatro.android.SHOW_INPUT_DATA_ADULT";

    /**
     * Broadcast action for finishing an adult's health-data input.
     */
    public static final String HEALTH_DATA_ADULT_INPUT_DONE = "jp.sydatro.android.HEALTH_DATA_ADULT_INPUT_DONE";

    /**
     * Broadcast action for a family name change.
     */
    public static final String CHANGE_FAMILY_NAME = "jp.sydatro.android.CHANGE_FAMILY_NAME";

    /**
     * Broadcast action for a family colour change.
     */
    public static final String CHANGE_FAMILY_COLOR = "jp.sydatro.android.CHANGE_FAMILY_COLOR";

    /**
     * Broadcast action that asks for the family list button to be refreshed.
     */
    public static final String REFRESH_FAMILY_LIST_BUTTON = "jp.sydatro.android.REFRESH_FAMILY_LIST_BUTTON";

    /**
     * Broadcast action for switching the user shown in the health screens.
     */
    public static final String HEALTH_CHANGE_USER = "jp.sydatro.android.HEALTH_CHANGE_USER";

    /** 生年の最小値 */
    public static final int oldest_birth_y = 1920;

    /**
     * Request code for the family deletion flow.
     */
    public static final int ACTIVITY_RESULT_DELETE_FAMILY = 230;

    /**
     * Request code for the family creation flow.
     */
    public static final int ACTIVITY_RESULT_CREATE_FAMILY = 240;

    /**
     * Request code for the family name entry screen.
     */
    public static final int ACTIVITY_RESULT_ENTRY_FAMILY_NAME = 260;

    /**
     * Index 0 is the title for the sydatro photo source and index 1 the title for the device's
     * own photos.
     */
    public static final String[] SELECT_TAB_TITLES = {"wellnoteの写真","Androidの写真"};

    /**
     * Broadcast action for hiding a progress bar.
     */
    public static final String HIDE_PROGRESS_BAR = "jp.sydatro.android.HIDE_PROGRESS_BAR";

    /** 写真の選択上限数 */
    public static final int PHOTO_SELECTION_LIMIT = 10;

    /** フォトブックの最小枚数 */
    public static final int PHOTO_BOOK_MIN_SIZE = 16;

    /** 新リリースのバージョン */
    public static final String KEY_NEW_RELEASE_VERSION = "new_release_version";

    /** 旧バージョン */
    public static final String KEY_OLD_VERSION = "old_version";

    /**
     * Request codes for the print, album and photo book screens follow, all in the 430 to 530
     * range.
     */
    public static final int ACTIVITY_RESULT_PRINT_LP = 480;

    public static final int ACTIVITY_RESULT_PRINT_SETTING = 490;

    public static final int ACTIVITY_RESULT_PRINT_WEB_VIEW = 500;

    public static final int ACTIVITY_RESULT_ALBUM_PHOTO = 470;

    public static final int ACTIVITY_RESULT_ALBUM_CREATE = 430;

    public static final int ACTIVITY_RESULT_ALBUM_SELECTION = 460;

    public static final int ACTIVITY_RESULT_PHOTO_BOOK_ABOUT = 510;

    public static final int ACTIVITY_RESULT_PHOTO_BOOK_CREATE_ALBUM = 520;

    public static final int ACTIVITY_RESULT_PHOTO_BOOK_SELECTION_ADD = 530;

    public static final int ACTIVITY_RESULT_ALBUM_SINGLE = 440;

    public static final int ACTIVITY_RESULT_ALBUM_EDIT = 450;

    /** 遷移元 */
    public static enum From {
        /**
         * Each constant carries an explicit id rather than relying on ordinal(). SCHOOL gets 0,
         * and TWEET gets 3.
         */
        SCHOOL(0),
        ALBUM(1),
        POST(2),
        TWEET(3);

        /**
         * Fixed per constant at construction and never changed afterwards.
         */
        private final int id;

        /**
         * Stores the id passed in each constant's declaration.
         */
        From(int id_) {
            id = id_;
        }

        /**
         * Returns the explicit id. Reordering the constants changes ordinal() but not this value.
         * For example, moving TWEET first would still return 3 for it.
         */
        public int getId() {
            return id;
        }
    }

    /** 登録トラッキング用の定数 */
    public class RegistTrack {

        /** Facebookでの登録 */
        public static final String METHOD_FACEBOOK = "facebook";

        /** メールでの登録 */
        public static final String METHOD_MAIL = "mail";

        /** ユーザー種別のキー */
        public static final String KEY_USER_TYPE = "UserType";

        /** 通常ユーザー */
        public static final String USER_TYPE_VALUE_NORMAL = "normal";

        /** 招待経由のユーザー */
        public static final String USER_TYPE_VALUE_INVITED = "invited";
    }

    /** スタンプの種類 */
    public enum StampType {

        /** 無料スタンプ */
        FREE("1"),

        /** 有料スタンプ */
        PAY("2"),

        /** オリジナル無料スタンプ */
        ORIGINAL_FREE("3");

        /**
         * Stored as a String ("1", "2" or "3"), not an int, so comparisons against it must use
         * string equality.
         */
        private final String id;

        /**
         * Stores the identifier given in each constant's declaration.
         */
        StampType(String id_) {
            id = id_;
        }

        /** IDを返す */
        public String getId() {
            // Returns the string id. For example, PAY gives "2".
            return id;
        }
    }

    /**
     * Broadcast action for showing the invitation tutorial.
     */
    public static final String SHOW_TUTORIAL_INVITATION = "jp.sydatro.android.SHOW_TUTORIAL_INVITATION";

    /**
     * Broadcast action for starting the family-add tutorial.
     */
    public static final String START_FAMILY_ADD_TUTORIAL = "jp.sydatro.android.START_FAMILY_ADD_TUTORIAL";

    /** 家族画面全体のリロード */
    public static final String REFRESH_FAMILY_ALL = "jp.sydatro.android.REFRESH_FAMILY_ALL";

    /** 家族メンバーのリロード */
    public static final String REFRESH_FAMILY_MEMBER = "jp.sydatro.android.REFRESH_FAMILY_MEMBER";

    /** 家族一覧のリロード */
    public static final String REFRESH_FAMILY_BASIC_LIST = "jp.sydatro.android.REFRESH_FAMILY_BASIC_LIST";

    /** タイムラインとアルバムタブのデータリロード */
    public static final String REFRESH_LIVING_AND_ALBUM = "jp.sydatro.android.REFRESH_LIVING_AND_ALBUM";

    /**
     * Broadcast action sent when an article is selected.
     */
    public static final String SELECT_ARTICLE_BROADCAST = "jp.sydatro.android.SELECT_ARTICLE";

    /** 招待チュートリアル表示済フラグのキー */
    public static final String KEY_SHOWN_TUTORIAL_INVITATION = "shown_tutorial_invitation";

    /** アルバム写真読み込み済フラグのキー */
    public static final String KEY_ALBUM_PHOTO_LOADED = "album_photo_loaded";

    /** アルバムの最終更新日時のキー */
    public static final String KEY_ALBUM_LAST_UPDATE_TIME = "album_last_update_time";

    /**
     * Preference key; the string text is what is stored, so it must stay unchanged for saved
     * values to be found.
     */
    public static final String KEY_SHOWN_TUTORIAL_HOME_SHARE = "shown_tutorial_home_share";

    /**
     * Preference key in camelCase, unlike the snake_case keys near it.
     */
    public static final String KEY_DURING_FAMILY_ADD_TUTORIAL = "duringFamilyAddTutorial";

    /**
     * The key text is stored as written, spelling included. Correcting it would orphan values
     * already saved under it.
     */
    public static final String KEY_HAS_FAMILY_CREATION_TOP_CLOSED = "hasFamilyCreationTpoClosed";

    /**
     * Preference key for whether the official-account-added dialog has been shown.
     */
    public static final String KEY_SHOWN_NEWS_OFFICIAL_ACCOUNT_ADDED_DIALOG = "shownNewsOfficialAccountAddedDialog";

    /**
     * Preference key for the default official account.
     */
    public static final String KEY_DEFAULT_OFFICIAL_ACCOUNT = "default_official_account";

    /**
     * Preference key for arrival from a school link.
     */
    public static final String KEY_FROM_SCHOOL_LINK = "from_school_link";

    /**
     * Preference key for whether the school tutorial is in progress.
     */
    public static final String KEY_DURING_SCHOOL_TUTORIAL = "during_school_tutorial";

    /**
     * Shared mutable list that starts empty rather than null, so readers can iterate it before any
     * school data is loaded.
     */
    public static ArrayList<SchoolCls> currentSchoolClses = new ArrayList<SchoolCls>();

    /** 家族ごとのお知らせ数 */
    public static Map<String, Integer> familyNotices = new HashMap<String, Integer>();

    /**
     * Current user. It stays null until some caller assigns it, so readers must handle null.
     */
    public static User me = null;

    /** ヘルスケア画面で戻るボタンが押されたことを通知する */
    public static final String CLICK_NAVI_BACK_BUTTON_AT_HEALTH = "jp.sydatro.android.CLICK_NAVI_BACK_BUTTON_AT_HEALTH";

    /** 写真カレンダーの切り替え日 */
    public static final int PHOTO_CALENDAR_SWITCHING_DATE = 15;

    /** マガジン画面で戻るボタンが押されたことを通知する */
    public static final String CLICK_NAVI_BACK_BUTTON_AT_MAGAZINE = "jp.sydatro.android.CLICK_NAVI_BACK_BUTTON_AT_MAGAZINE";

    /**
     * Mutable flag, false by default; nothing in this class sets it.
     */
    public static boolean hasIdAndPassword = false;

    /**
     * Request codes for the photo calendar flow follow, mostly in steps of 10 from 1000.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_TYPE = 1000;

    /**
     * Request code for the photo calendar design screen.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_DESIGN = 1010;

    /**
     * Request code for the photo calendar message screen.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_MESSAGE = 1020;

    /**
     * Request code for choosing photos in the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_SELECT_PHOTO = 1030;

    /**
     * Request code for the record screen of the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_RECORD = 1040;

    /**
     * Request code for the profile screen of the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_PROFILE = 1050;

    /**
     * Request code for the child screen of the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_CHILD = 1060;

    /**
     * Request code for creating a child from the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_CREATE_CHILD = 1061;

    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_SELECT_ADDRESS = 1061;

    /**
     * Request code for editing an address in the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_EDIT_ADDRESS = 1062;

    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_EDIT_PREVIEW = 1063;

    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_CREATE_ADDRESS = 1063;

    /**
     * Request code for coupon entry in the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_INPUT_COUPON = 1070;

    /**
     * Request code for credit card entry in the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_INPUT_CREDIT = 1071;

    /**
     * Request code for choosing delivery in the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_SELECT_DELIVERY = 1080;

    /**
     * Request code for changing an order in the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_CHANGE_ORDER = 1090;

    /**
     * Request code for account registration in the photo calendar flow.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_REGISTRATION_ACCOUNT = 1100;

    /**
     * Request code for the photo calendar top screen.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_TOP = 1110;

    /**
     * Request code for the photo calendar screen named LP.
     */
    public static final int ACTIVITY_RESULT_PHOTO_CALENDAR_LP = 1120;

    /**
     * Request code for the credit card screen of the store menu.
     */
    public static final int ACTIVITY_RESULT_STORE_MENU_CREDIT_CARD = 1130;

    /**
     * Request code returned when school registration finishes.
     */
    public static final int ACTIVITY_RESULT_SCHOOL_REGISTRATION_FINISHED = 1140;

    /**
     * Request code returned when a photo date post finishes.
     */
    public static final int ACTIVITY_RESULT_PHOTO_DATE_POST_FINISHED = 1150;

    /**
     * Request code returned when the config top screen finishes.
     */
    public static final int ACTIVITY_RESULT_CONFIG_TOP_FINISHED = 1160;

    /** ヘルスケアの子ども作成 */
    public static final int ACTIVITY_RESULT_HEALTH_CREATE_CHILD = 900;

    /**
     * Request codes for the family, news, child profile, invitation and school screens follow, in
     * the 180 to 420 range.
     */
    public static final int ACTIVITY_RESULT_FAMILY_ACTIVITY = 290;

    public static final int ACTIVITY_RESULT_FAMILY_CONFIG = 300;

    public static final int ACTIVITY_RESULT_SEND_ATTEND = 310;

    public static final int ACTIVITY_RESULT_NEWS_CONFIG = 320;

    public static final int ACTIVITY_RESULT_NEWS_EDIT_CHILDREN = 330;

    public static final int ACTIVITY_RESULT_NEWS_EDIT_CHILD_FORM = 340;

    public static final int ACTIVITY_RESULT_NEWS_TAB_SETTING = 350;

    public static final int ACTIVITY_RESULT_NEWS_ARTICLE = 360;

    public static final int ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL = 370;

    public static final int ACTIVITY_RESULT_INPUT_CHILD_PROFILE = 380;

    public static final int ACTIVITY_RESULT_INPUT_CHILD_PROFILE_FIRST = 390;

    public static final int ACTIVITY_RESULT_INPUT_CHILD_PROFILE_EDIT = 400;

    public static final int ACTIVITY_RESULT_CONFIG_REGISTRATION_MAIL = 420;

    public static final int ACTIVITY_RESULT_SEND_INVITATION = 410;

    public static final int ACTIVITY_RESULT_SELECT_CHILDREN_TO_SHARE = 280;

    public static final int ACTIVITY_RESULT_LEAVE_FAMILY = 270;

    public static final int ACTIVITY_RESULT_SCHOOL_REGISTER_MOVIE_PLUS = 200;

    public static final int ACTIVITY_RESULT_SCHOOL_POST_HOME_SHARE = 190;

    public static final int ACTIVITY_RESULT_SCHOOL_SELECT_CLS = 180;

    public static final int ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING = 220;

    /**
     * Permission request codes are delivered through the permission result callback, not the
     * activity result callback. Their values, such as 100 here, therefore live in a separate space
     * from the ACTIVITY_RESULT_ codes.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 100;

    /**
     * Permission request code for movie capture.
     */
    public static final int PERMISSION_REQUEST_MOVIE = 110;

    /**
     * Permission request code for storage access.
     */
    public static final int PERMISSION_REQUEST_STORAGE = 120;

    /**
     * Permission request code for storage access in the photo flow.
     */
    public static final int PERMISSION_REQUEST_PHOTO_STORAGE = 130;

    /**
     * Permission request code for storage access in the movie flow.
     */
    public static final int PERMISSION_REQUEST_MOVIE_STORAGE = 140;

    /** ネットワーク状態：モバイル */
    public static final String NETWORK_STATE_MOBILE = "mobile";

    /** ネットワーク状態：未接続 */
    public static final String NETWORK_STATE_NO_NETWORK = "no network";

    /** ネットワーク状態：Wi-Fi */
    public static final String NETWORK_STATE_WIFI = "Wi-Fi";

    /** パッケージ情報とリソースから共通変数を初期化する */
    public static void initVars(Context context) {
        // Any failure here leaves version and appVersion at their previous values ("" on first
        // run) and userAgent at its default "sydatroAndroid". The resource reads below still run
        // either way.
        try {
            // Set before the lookup that can throw, so packageName keeps its value even if
            // getPackageInfo fails. getPackageInfo also needs it as its argument.
            packageName = context.getPackageName();
            // Flags 0 asks for no optional sections; only versionName and versionCode are read
            // from the result.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The user agent is built from package name, versionName and device. For example,
            // package "jp.sydatro.android", versionName "5.2.0" and device "M(P)" give
            // "sydatroApp/jp.sydatro.android/App/Android/5.2.0/M(P)".
            userAgent = "sydatroApp/" + packageName + "/App/Android/" + info.versionName + "/" + device;
            // Combines name and code. For example, versionName "5.2.0" and versionCode 520 give
            // "5.2.0(520)".
            version = info.versionName + "(" + info.versionCode + ")";
            // Holds just the name, "5.2.0" in that example, without the code.
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only logged, and execution continues into the resource reads below.
            e.printStackTrace();
        }
        // Endpoint values are looked up by resource name through WNCommonUtil, so the resource set
        // packaged with the build decides the hosts and protocols.
        protocol = WNCommonUtil.getStringResource(context, "protocol");
        host = WNCommonUtil.getStringResource(context, "host");
        school_protocol = WNCommonUtil.getStringResource(context, "school_protocol");
        school_host = WNCommonUtil.getStringResource(context, "school_host");
        // Uses WNCommonUtil.getResourceString, a different helper from the getStringResource calls
        // above; keep each key on the helper it uses now.
        facebook_app_id = WNCommonUtil.getResourceString(context, "facebook_app_id");
        gcm_sender_id = WNCommonUtil.getResourceString(context, "gcm_sender_id");
        ad_server_host = WNCommonUtil.getResourceString(context, "ad_server_host");
        ad_server_protocol = WNCommonUtil.getResourceString(context, "ad_server_protocol");
        // The resource name depends on the OS level. On Marshmallow or later it reads
        // "s3photo_host", and on earlier versions it reads "s3photo_host_compat".
        s3photoHost = WNCommonUtil.getStringResource(context,
                WNCommonUtil.hasMarshmallow() ? "s3photo_host" : "s3photo_host_compat");
    }

    /** スタンプにSDカードのパスを使えるかどうかを設定する */
    public static void initUseSdStampPath(Context context) {
        // Replaces the default true with StampUtils' answer for this context, so the flag is only
        // accurate after this call has run.
        useSdStampPath = StampUtils.canUseSdPath(context);
    }
}
