/*
 * Runs the app's main screen. Five tab fragments share one content container, and bottom buttons
 * switch between them. The screen also reacts to launch intents, in-app broadcasts, event-bus
 * posts and dynamic links by selecting tabs, updating badges or opening other screens. init builds
 * the pages list that pairs button ids with fragment instances. selectTab, onClick and
 * changeFragment replace the container fragment, and the back-stack listener then syncs
 * currentFragment, currentFragmentIndex and the selected button. Broadcast receivers live from
 * onCreate to onDestroy, while the event bus and the dynamic-link receiver are registered in
 * onResume and released in onPause.
 */
package jp.sydatro.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.activity.config.ConfigRegistrationMailActivity;
import jp.sydatro.android.activity.news.NewsArticleOfficialWebViewActivity;
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity;
import jp.sydatro.android.activity.news.NewsOfficialAccountActivity;
import jp.sydatro.android.activity.photoData.PhotoDataWebActivity;
import jp.sydatro.android.activity.post.SelectMovieActivity;
import jp.sydatro.android.event.EventCompleteOrder;
import jp.sydatro.android.event.EventExecOrder;
import jp.sydatro.android.event.EventGoToGooglePlay;
import jp.sydatro.android.event.EventOpenArticle;
import jp.sydatro.android.event.EventOpenNewsTab;
import jp.sydatro.android.event.EventOpenOfficialPage;
import jp.sydatro.android.event.EventOpenPhotoDataDLPage;
import jp.sydatro.android.event.EventOpenTab;
import jp.sydatro.android.event.EventResetFragments;
import jp.sydatro.android.event.EventSelectBottomTab;
import jp.sydatro.android.event.EventShowArticle;
import jp.sydatro.android.event.EventShowOfficialAccount;
import jp.sydatro.android.fcm.WnFcmService;
import jp.sydatro.android.fragment.ContentTopLevelFragmentAbstract;
import jp.sydatro.android.fragment.album.AlbumFragment;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.fragment.news.NewsFragment;
import jp.sydatro.android.fragment.post.PostFragment;
import jp.sydatro.android.fragment.store.StoreFragment;
import jp.sydatro.android.lib.ArticleLoader;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.DynamicLinkEventInterface;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.lib.FamilySwitch;
import jp.sydatro.android.lib.WNActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNFragment;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.OfficialAccount;
import jp.sydatro.android.model.news.Tab;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.retrofit.GetOfficialAccountResponse;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.network.AdApi;
import jp.sydatro.android.network.ApiCallback;
import jp.sydatro.android.presenter.NewVersionPresenter;
import jp.sydatro.android.struct.OfficialChannel;
import jp.sydatro.android.struct.VersionInfo;
import jp.sydatro.android.util.DynamicLinkReceiver;
import jp.sydatro.android.util.LocalNotification;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.VersionControl;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.invitation.InvitationAlreadyJoinedDialog;
import jp.sydatro.android.util.invitation.InvitationFirstDialog;
import jp.sydatro.android.util.invitation.InvitationResultDialog;
import jp.sydatro.android.util.news.NewsTopTracker;
import jp.sydatro.android.util.order.DynamicLinkOrder;
import jp.sydatro.android.util.popup.ImagePopup;
import jp.sydatro.android.util.popup.NewVersionPopup;
import jp.sydatro.android.util.puree.tracker.EventTracker;
import jp.sydatro.android.util.stamp.DefaultStampCopyTask;
import jp.sydatro.android.util.tracker.AWSTracker;
import jp.sydatro.android.util.tracker.RegistrationTracker;
import jp.sydatro.android.util.tutorial.Tutorial;
import jp.sydatro.android.util.tutorial.TutorialHandler;

import org.apache.commons.lang3.StringUtils;

public class SydatroActivity extends WNActivity implements View.OnClickListener, NewVersionPresenter.Contract, DynamicLinkEventInterface {

    private final String TAG = getClass().getSimpleName();
    /**
     * タブの順番と並び位置の関係を格納する。第1インデックスと画面上の位置は左から「０，１，２、、」に対応する
     */
    private static List<String> tabNames = Arrays.asList("Living", "Album", "Post", "Health", "News");
    /**表示中のフラグメント*/ private ContentTopLevelFragmentAbstract currentFragment = null;
    /**各タブとフラグメントの対応を格納する. ボタンとフラグメントのペア集合*/ private List<Map<String, Object>> pages = new ArrayList<>();
    /** フラグメントマネージャ*/ private FragmentManager mFragmentManager;
    /** 表示するフラグメントの番号 */ private int currentFragmentIndex;
    /**レシーバーの参照*/ static BroadcastReceiver mReceiver;
    /**
     * Listens for the system ACTION_CLOSE_SYSTEM_DIALOGS broadcast. It is registered in onCreate
     * and set to null when it is unregistered in onDestroy, so a second removal does nothing.
     */
    BroadcastReceiver mHomeButtonReceiver;
    /**新バージョンプレゼンター*/ private NewVersionPresenter mNewVersionPresenter = new NewVersionPresenter(this, this);
    /**お知らせ件数*/ private int mNoticeBadge = 0;
    /**家族のお知らせ件数*/ private int mFamilyNoticeBadge = 0;
    /**学校からのお知らせ件数、サービスからのお知らせ件数*/
    private int mSchoolBadge = 0;
    /**
     * Holds the last settings badge count. setConfigBadge falls back to this value when it is
     * passed null, and onStart redraws the badge from it.
     */
    private int mConfigBadge = 0;
    /**ホーム画面に処理を戻すフラグ*/ private boolean mBackHomeFlg = false;
    /**popUpされたことを示すフラグ*/ private boolean mPopBackStackFlg = false;

    /**
     * 起動時
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The remaining setup steps still run after authCheck calls finish(), because finish()
        // does not return from onCreate. Later steps such as checkAndSetAndroidRegId and
        // setUserIdOnCrashReport check User.me() for null themselves.
        super.onCreate(savedInstanceState);
        authCheck();
        // pages must be filled before setReceiver and setOnClickListener run, because both index
        // into it; the receiver casts pages.get(0) to LivingFragment.
        init();

        // Registers the in-app LocalBroadcastManager receiver for badge, post and tab-visibility
        // actions.
        setReceiver();
        setHomeButtonReceiver();

        // The layout must be inflated before adjustHeight and setOnClickListener, because both
        // look up views by id.
        setContentView(R.layout.activity_sydatro);

        adjustHeight();
        setOnClickListener();
        // mFragmentManager has to exist before onStart calls setCurrentFragment, which begins a
        // transaction on it.
        setFragmentManager();
        // Runs asynchronously; the token is posted to the server only when it differs from the one
        // stored on the user.
        checkAndSetAndroidRegId();
        downloadDefaultStamps();
        setUserIdOnCrashReport();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Storing the new intent lets the next onResume pass it through treatIntent and
        // getInvitationMap. Without this, getIntent() would keep returning the intent the activity
        // was first created with.
        setIntent(intent);
    }

    /**
     * Sizes the content container. When the bottom tab bar is GONE, the container fills its
     * parent. Otherwise its height is the display height minus 90dp plus 10dp, which is 80dp less
     * in total. For example, if 90dp converts to 270px and 10dp to 30px, a 1920px display gives
     * 1920 - 270 + 30 = 1680px.
     */
    private void adjustHeight() {
        DisplayMetrics displayMetrics = WNCommonUtil.getDisplayMetrics(SydatroActivity.this);
        int height;
        FrameLayout lay = (FrameLayout) findViewById(R.id.contentContainer);
        FrameLayout.LayoutParams layParams;
        if (findViewById(R.id.bottom_tab).getVisibility() == View.GONE) {
            layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            height = displayMetrics.heightPixels - WNCommonUtil.convertDpToPixel(SydatroActivity.this, 90) + WNCommonUtil.convertDpToPixel(SydatroActivity.this, 10);
            layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        }
        lay.setLayoutParams(layParams);
    }

    /**
     * Set the background.
     * @param layout the layout
     * @param layerDrawable the layer drawable
     */
    private static void setBackground(FrameLayout layout, LayerDrawable layerDrawable) {

        // setBackground(Drawable) is only present from API 16. On an older runtime the call raises
        // NoSuchMethodError, and the deprecated setBackgroundDrawable is used instead.
        try {
            layout.setBackground(layerDrawable);
        } catch (NoSuchMethodError e) {
            layout.setBackgroundDrawable(layerDrawable);
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {

        // setCurrentFragment shows the fragment at currentFragmentIndex; changeFragment returns
        // without a transaction if that fragment is already current. The badge setters then
        // reapply the cached counts, and the version check may open an update dialog through the
        // presenter contract.
        super.onStart();
        // 現在のフラグメントを更新
        setCurrentFragment();
        // お知らせ件数を更新
        setNoticeBadge(mNoticeBadge);
        // 家族のお知らせ件数を更新
        setFamilyNoticeBadge(mFamilyNoticeBadge);
        // article unreadバッジを更新
        setNewsBadge();
        // サービスからのお知らせ件数を更新
        setConfigBadge(mConfigBadge, mSchoolBadge);
        // バージョンの更新チェック
        mNewVersionPresenter.checkNewVersion();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Must run before treatIntent. treatIntent ends with setIntent(null), after which
        // getInvitationMap returns null and no invitation dialog would be shown.
        showInvitationDialog();

        // Applies the tab, notification and dynamic-link data of the pending intent exactly once.
        treatIntent();

        // Runs after treatIntent, so a pending GO_HOME request ends on the Living tab even if the
        // intent selected another tab.
        backHome();

        // Registered in onResume and released in onPause. Event-bus handlers such as execOrder
        // therefore only fire while the activity is in the foreground.
        registerDynamicLinkReceiver();
        EventBusHolder.get().register(this);

        // Reschedules the DigUp local notification each time the screen resumes.
        setDigUpLocalNotificationIfNecessary();
    }

    @Override
    public void onPause() {

        // Mirrors the registrations made in onResume, so each resume/pause pair leaves no receiver
        // or bus subscription behind.
        unregisterDynamicLinkReceiver();
        EventBusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // For a logged-in user, sends the in-app APP_FINISH action. A receiver built by
        // getAppFinishReceiver finishes its activity on any action other than GO_HOME.
        if (Auth.isLogin() == true) {
            Intent intent = new Intent();
            intent.setAction("jp.sydatro.android.APP_FINISH");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        // Both receivers are removed here because they were registered in onCreate.
        removeHomeButtonReceiver();
        removeReceiver();
        super.onDestroy();
    }

    /**
     * With no stored user, opens the registration flow and finishes this activity.
     */
    private void authCheck() {

        User user = User.me();

        if (user == null) {
            new StartupHandler().openRegistActivity(this);
            finish();
        }
    }

    /**
     * Handles the pending intent in a fixed order: the tabId extra, then notification extras
     * (which may call showHome), then the data URI. When more than one of these selects a tab, the
     * later step wins. Clearing the intent at the end keeps later onResume calls, for example
     * after returning from a pushed screen, from reapplying it.
     */
    private void treatIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            treatTabId(intent);
            treatNotification(intent);
            treatUri(intent.getData());
        }
        setIntent(null);
    }

    private void treatTabId(Intent intent) {

        // -1 is the default meaning "no tabId extra". Any other value goes to selectTab, which
        // ignores ids that match no tab button.
        int tabId = intent.getIntExtra("tabId", -1);
        if (tabId != -1) {
            selectTab(tabId);
        }
    }

    private void treatNotification(Intent intent) {

        // プッシュ通知（お知らせなど）からの遷移の場合
        String launchPage = intent.getStringExtra("launchPage");
        // launchPage only triggers the WebView launch. The page title and URL are read from the
        // separate pageTitle and url extras.
        if (launchPage != null && !"".equals(launchPage)) {
            Intent webViewIntent = new Intent(SydatroActivity.this, WebViewActivity.class);
            webViewIntent.putExtra("pageTitle", intent.getStringExtra("pageTitle"));
            webViewIntent.putExtra("url", intent.getStringExtra("url"));
            startActivity(webViewIntent);
        }

        // トラッキングキーが存在するときは通知をタップした計測を行う
        String trackingKey = intent.getStringExtra("trackingKey");
        // The tracked event name is the key with "Tap" appended; for example, a key of "notice"
        // sends "noticeTap".
        if (StringUtils.isNotEmpty(trackingKey)) {
            new EventTracker(trackingKey + "Tap").track();
        }

        // 通知の内容によりHome画面を表示する
        goHomeByReceivingNotification(intent);
    }

    /**
     * uriからタブのIDを取り出し、そのタブへ遷移する
     *
     * @param uri the uri
     */
    private void treatUri(Uri uri) {

        // URIからタブIDを取り出し、タブを切り替える
        int tabId = DynamicLinkOrder.getTabButtonId(uri);
        // getTabButtonId yields a positive id only for a recognised tab, so other URIs, including
        // a null one, leave the current tab in place.
        if (tabId > 0) {
            selectTab(tabId);
        }

        //  URIからそのページでの遷移先を指示するオブジェクトを生成する。
        mDynamicLinkOrder = DynamicLinkOrder.getInstance(uri);
    }

    /**
     * Has two independent parts. First, an action/target pair of "pointTo"/"familyButton" opens
     * Living and sets its growth-hack tutorial flag. Second, a notification id together with a
     * family id decides whether to switch the displayed family before going home.
     */
    private void goHomeByReceivingNotification(Intent intent) {

        String action = intent.getStringExtra("action");
        String target = intent.getStringExtra("target");

        if (action != null && !action.equals("")) {
            // The tutorial flag is set only if the fragment current at this moment is a
            // LivingFragment.
            if (action.equals("pointTo") && target.equals("familyButton")) {
                //ホーム画面へ遷移
                showHome();
                if (currentFragment instanceof LivingFragment) {
                    ((LivingFragment) currentFragment).doGrowthHackTutorial01 = true;
                }
            }
        }

        // The family handling below applies only to notifications that carry a non-empty
        // notification id.
        final String notificationId = intent.getStringExtra("notification");
        if (StringUtils.isEmpty(notificationId)) {
            return;
        }

        final String familyId = intent.getStringExtra("family_id");

        // A family id that the user does not belong to, including a missing one, ends processing
        // here.
        if (!Family.contains(familyId)) {
            // 所属していない家族のプッシュ通知の場合は何もしない
            return;
        }

        // The notification is for the family already shown, so only the Living tab is selected,
        // with no switch and no loader.
        if (Family.getCurrentFamily().getFamilyId().equals(familyId)) {
            // 現在表示中の家族と同じ場合
            showHome();
            return;
        }

        // 表示中の家族を切り替える
        final View content = findViewById(android.R.id.content);
        // One loader is shown by hideContent and hidden by showContent. Both callbacks call
        // showContent, so the content becomes visible again whether the switch succeeds or fails.
        final WNModalLoader switchLoader = new WNModalLoader(this);
        hideContent(content, switchLoader, familyId);

        // The family switch completes asynchronously through the listener. On success,
        // REFRESH_LIVING_AND_ALBUM is sent through the activity's sendBroadcast(String) helper
        // before the home tab is shown.
        FamilySwitch.switchFamilies(SydatroActivity.this, familyId, new WNEventListener(this, new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object result) {
                // 他のタブの更新
                SydatroActivity.this.sendBroadcast("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM");
                showHome();
                showContent(content, switchLoader);
            }

            @Override
            public void onError(String message, Object result) {
                showHome();
                showContent(content, switchLoader);
            }
        }));
    }

    private void hideContent(View content, WNModalLoader switchLoader, String familyId) {

        // The loader text names the target family, so it must be built before the content is
        // hidden.
        switchLoader.show(getLoadingMessage(familyId), false);
        // The fade-out animation starts first; the view is then set to GONE and stays hidden until
        // showContent runs.
        content.startAnimation(AnimationUtils.loadAnimation(this, R.anim.family_switching_before));
        content.setVisibility(View.GONE);
    }

    private String getLoadingMessage(String familyId) {

        // Uses the stored family's name when it is not empty; otherwise it uses the generic
        // loading text.
        String familyName = Family.loadById(familyId).getFamilyName();

        return StringUtils.isNotEmpty(familyName) ?
                getString(R.string.switch_loader, familyName) :
                getString(R.string.switch_loader_no_name);
    }

    private void showContent(View content, WNModalLoader switchLoader) {

        // Reverses hideContent: it plays the "after" animation, makes the content visible and
        // dismisses the loader.
        content.startAnimation(AnimationUtils.loadAnimation(this, R.anim.family_switching_after));
        content.setVisibility(View.VISIBLE);
        switchLoader.hide();
    }

    /**
     * mBackHomeFlg is set by the GO_HOME branch of the app-finish receiver and consumed here on
     * the next onResume, so one request causes one showHome.
     */
    private void backHome() {

        // フラグがオンの場合
        if ( mBackHomeFlg ) {
            // フラグをクリアする
            mBackHomeFlg = false;
            // タイムラインを表示
            showHome();
        }
    }

    /**
     * 画面の初期化処理
     */
    private void init() {

        // LinkedHashMap keeps insertion order, so pages indexes 0 to 4 are Living, Album, Post,
        // Store and News. Several places cast pages.get(0) to LivingFragment, and tabNames is read
        // by the same index; index 3, the Store fragment, is reported as "Health".
        Map<Integer, WNFragment> map = new LinkedHashMap<Integer, WNFragment>();
        map.put(R.id.tabLivingButton, new LivingFragment());
        map.put(R.id.tabAlbumButton, new AlbumFragment());
        map.put(R.id.tabPostButton, new PostFragment());
        map.put(R.id.tabStoreButton, new StoreFragment());
        map.put(R.id.tabNewsButton, new NewsFragment());

        // Each page is a map with an Integer under "button" and a WNFragment under "fragment".
        // getButtonId and getFragment read these two keys.
        for (Map.Entry<Integer, WNFragment> entry : map.entrySet()) {
            Map<String, Object> page = new HashMap<String, Object>();
            page.put("button", entry.getKey());
            page.put("fragment", entry.getValue());
            pages.add(page);
        }

        // Starts on Living. A POST_SUCCESS broadcast can change this index before the next
        // onStart.
        currentFragmentIndex = 0;
    }

    private void setFragmentManager() {

        // The support fragment manager owns the content container and its back stack.
        mFragmentManager = getSupportFragmentManager();
        // コンテナにフラグメントが追加された場合のリスナー
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            /**
             * バックスタックが変化した時のリスナー
             */
            @Override
            public void onBackStackChanged() {
                // Runs after every back-stack change, including tab switches, Back-key pops and
                // the full pop in resetFragments. It is the only place that syncs currentFragment
                // and currentFragmentIndex with the fragment actually tagged "container".
                FragmentManager fm = mFragmentManager;
                // フラグメントをコンテナタグによって検索
                SydatroActivity.this.currentFragment = (ContentTopLevelFragmentAbstract) fm.findFragmentByTag("container");
                // 追加されたフラグメントから現在のフラグメントのインデックスを取得
                SydatroActivity.this.currentFragmentIndex = SydatroActivity.this.getIndexByFragment(SydatroActivity.this.currentFragment);
                // 全てのボタンのselectedをfalseにする
                for (Map<String, Object> page : pages) {
                    // All tab buttons are cleared first, so at most one stays selected after the
                    // match below.
                    SydatroActivity.this.findViewById(SydatroActivity.this.getButtonId(page)).setSelected(false);
                }
                // 追加されたフラグメントからボタンを取得
                WNImageButton button = SydatroActivity.this.getButtonByFragment(SydatroActivity.this.currentFragment);
                // ボタンが存在するなら（null以外なら）そのボタンをselecedにtrueにする
                if (button != null) {
                    // The selection follows the fragment now on screen, which keeps the buttons
                    // correct after Back-key pops as well as taps.
                    button.setSelected(true);
                }
            }
        });
    }

    /**
     * タブボタンにクリックリスナーのセット
     */
    private void setOnClickListener() {
        // Every tab button shares this activity as its listener; onClick maps the view id back to
        // a fragment.
        for (Map<String, Object> page : pages) {
            this.findViewById(this.getButtonId(page)).setOnClickListener(this);
        }
    }

    /**
     * フラグメントのセット
     */
    private void setCurrentFragment() {
        // Shows the tab at currentFragmentIndex. Because the POST_SUCCESS receiver writes
        // returnFragmentIndex into that field, onStart returns to the tab the post was made from.
        this.changeFragment(this.getFragment(pages.get(currentFragmentIndex)));
    }

    /**
     * タブ変更時処理
     *
     * @param newFragment 新しいフラグメント
     */
    private void changeFragment(WNFragment newFragment) {
        System.gc();

        // 遷移先画面が自分自身ならば何もしない
        if (newFragment.equals(currentFragment) == true) {
            // Reselecting the visible tab adds no back-stack entry. On the first call
            // currentFragment is still null, so the first transaction always proceeds.
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The "container" tag is what the back-stack listener searches for. replace detaches the
        // previous tab, and that tab returns only by popping the back stack.
        transaction.replace(R.id.contentContainer, newFragment, "container"); // 古いフラグメントは保存されない
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Each switch pushes an entry, so Back walks back through earlier tabs. onKeyDown finishes
        // the activity once only one entry remains.
        transaction.addToBackStack(null);
        // commit is asynchronous: currentFragment and the button selection are updated later, by
        // the back-stack listener.
        transaction.commit();
    }

    /**
     * ボタンの id からボタンに対応したフラグメント(LivingFragment など)を取得する
     * @param buttonId the button id
     * @return the fragment of button id
     */
    private WNFragment getFragmentByButtonId(int buttonId) {
        // Linear search over the five pages. It returns null for an id with no tab, and onClick
        // and selectTab skip that case.
        for (Map<String, Object> page : pages) {
            if (this.getButtonId(page) == buttonId) {
                return this.getFragment(page);
            }
        }
        return null;
    }

    /**
     * マップからボタンIdを取得
     * @param page the page pair button and fragment
     * @return the button id
     */
    private Integer getButtonId(Map<String, Object> page) {
        // Unboxes through a cast. The "button" key always holds an Integer put there by init.
        return (Integer) page.get("button");
    }

    /**
     * マップからタブフラグメントを取得
     * @param page the page pair button and fragment
     * @return the fragment
     */
    private WNFragment getFragment(Map<String, Object> page) {
        // The "fragment" key always holds the WNFragment instance created by init.
        return (WNFragment) page.get("fragment");
    }

    /**
     * すべてのフラグメントから指定したフラグメントのインデックスを取得
     * @param fragment the fragment
     * @return the index by fragment
     */
    private int getIndexByFragment(WNFragment fragment) {
        // Compares with equals and returns 0 when nothing matches, for example for null. An
        // unknown fragment therefore maps to index 0, the Living tab.
        for (int i = 0; i < pages.size(); i++) {
            if (this.getFragment(pages.get(i)).equals(fragment)) {
                return i;
            }
        }
        // The fallback index 0 is Living.
        return 0;
    }

    /**
     * すべてのフラグメントから指定したフラグメントに対応するボタンを特定
     * @param fragment the fragment
     * @return the button by fragment
     */
    private WNImageButton getButtonByFragment(WNFragment fragment) {
        // Finds the button view for the fragment's page, or returns null when the fragment is not
        // one of the pages.
        for (Map<String, Object> page : pages) {
            if (this.getFragment(page).equals(fragment)) {
                return (WNImageButton) this.findViewById(this.getButtonId(page));
            }
        }
        // A null result leaves every button unselected in the back-stack listener.
        return null;
    }

    /**
     * 各ボタンが押された際の対応処理
     */
    @Override
    public void onClick(View v) {

        // WNActivity's onClick runs first for every clicked view. The tab logic below applies only
        // to tab buttons.
        super.onClick(v);

        // Views that are not tab buttons give null and are otherwise ignored here.
        WNFragment newFragment = this.getFragmentByButtonId(v.getId());
        if (newFragment != null) {
            // 選択解除
            for (Map<String, Object> page : pages) {
                // Clears all tab buttons before marking the tapped one, so exactly one shows as
                // selected.
                this.findViewById(this.getButtonId(page)).setSelected(false);
            }
            // 選択されたボタンを選択状態にする
            v.setSelected(true);
            // Tracking below runs even when the tapped tab was already showing, because
            // changeFragment returns silently in that case.
            this.changeFragment(newFragment);

            // 計測
            String tabName = tabNames.get(this.getIndexByFragment(newFragment));
            // Sends a TabTap event with the tab name from tabNames, at the same index as in pages.
            AWSTracker.builder()
                    .name("TabTap")
                    .attr("Category", "Common")
                    .attr("Tab", tabName)
                    .build()
                    .send();
            // News Badgeの有無の取得
            boolean hasNewsBadge = WNSharedPreferences.INSTANCE.isFlagUp(this, "has_unread_articles");
            // Also records whether the unread-articles flag was set at the moment of the tap, as
            // "1" or "0".
            new EventTracker("globalTabTap").addParam("tab", tabName)
                    .addParam("newsBadgeExists", hasNewsBadge ? "1" : "0")
                    .track();
        }
    }

    /**
     * バックキーが押された際のアクションのオーバーライド<br>
     * 初期画面でバックキーを押下するとアプリを終了させる
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // バックキー押下の場合
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 表示中のフラグメントがない場合アンドロイドのデフォルト処理を実行
            if (currentFragment == null) {
                // With no fragment shown yet, returning false leaves the key to default handling.
                return false;
            }

            // フラグメントに処理を譲る
            if (currentFragment.onBackKeyDown()) {
                // The fragment may consume Back itself, for example to close its own sub-screen.
                return true;
            }

            // バックスタックの数が1でない場合スタックを戻す
            if (mFragmentManager.getBackStackEntryCount() != 1) {
                // スタックを戻した場合ポップアップされたことを示すフラグをオン
                mPopBackStackFlg = true;
                // スタックから一個順番を戻す
                mFragmentManager.popBackStack();
                // For example, starting on Living and then tapping Album and News leaves three
                // entries. Back pops to Album, then to Living, and at one entry the activity
                // finishes.
                return true;
            }
            // 初期画面の場合終了
            this.finish();
        }
        // Other keys, and the Back press that finished the activity, return false.
        return false;
    }

    /**
     * Sets the receiver.
     */
    private void setReceiver() {
        // mReceiver is static, so it is shared by every instance of this activity. Any earlier
        // registration is removed first, so only the newest instance's receiver stays registered.
        if ( mReceiver != null ) {
            removeReceiver();
        }

        // Only these in-app actions are delivered. Each one is sent through LocalBroadcastManager
        // elsewhere in the app.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("jp.sydatro.android.POST_SUCCESS");
        mFilter.addAction("jp.sydatro.android.UPDATE_SUCCESS");
        mFilter.addAction("jp.sydatro.android.SET_NOTICE_BADGE");
        mFilter.addAction("jp.sydatro.android.SET_FAMILY_NOTICE_BADGE");
        mFilter.addAction("jp.sydatro.android.SET_NEWS_BADGE");
        mFilter.addAction("jp.sydatro.android.SET_SCHOOL_BADGE");
        mFilter.addAction("jp.sydatro.android.SET_CONFIG_BADGE");
        mFilter.addAction("jp.sydatro.android.ADD_POST_TO_LIVING");
        mFilter.addAction("jp.sydatro.android.HIDE_MAIN_TABS");
        mFilter.addAction("jp.sydatro.android.SHOW_MAIN_TABS");
        mFilter.addAction("jp.sydatro.android.USER_DELETED");
        mFilter.addAction("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM");

        // Dispatches on the action string. Every branch that touches the Living tab reads
        // pages.get(0), relying on init's order.
        mReceiver = new BroadcastReceiver() {

            /*
             * アプリ内のブロードキャストを受け取った場合の処理
             * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
             */
            @Override
            public void onReceive(Context context, Intent intent) {

                // A finished post is handed to the Living fragment, and the tab to return to is
                // stored for the next onStart.
                if ("jp.sydatro.android.POST_SUCCESS".equals(intent.getAction()) == true) {
                    // The tweet is passed as a Serializable extra and cast back to Tweet.
                    Tweet tweet = (Tweet)intent.getSerializableExtra("tweet");
                    // 戻り先のフラグメントのインデックス
                    currentFragmentIndex = intent.getIntExtra("returnFragmentIndex", 0);
                    ((LivingFragment) SydatroActivity.this.getFragment(pages.get(0))).postTweet(tweet);

                    // メールアドレス登録促進ポップアップを出し分け、表示する
                    mayShowMailRegistrationPromptPopup();

                } else if ("jp.sydatro.android.UPDATE_SUCCESS".equals(intent.getAction()) == true) {
                    // An edited post replaces its earlier version in the Living fragment.
                    Tweet tweet = (Tweet)intent.getSerializableExtra("tweet");
                    ((LivingFragment) SydatroActivity.this.getFragment(pages.get(0))).updateTweet(tweet);

                } else if ("jp.sydatro.android.SET_NOTICE_BADGE".equals(intent.getAction()) == true) {
                    // ホーム画面のお知らせバッヂのアップデート
                    int count = intent.getIntExtra("number", 0);
                    // A missing "number" extra counts as 0, which hides the badge.
                    SydatroActivity.this.setNoticeBadge(count);

                } else if ("jp.sydatro.android.SET_FAMILY_NOTICE_BADGE".equals(intent.getAction()) == true) {
                    // ホーム画面の家族バッヂのアップデート
                    int count = intent.getIntExtra("number", 0);
                    // Same pattern for the family badge: a missing count gives 0 and the badge is
                    // hidden.
                    SydatroActivity.this.setFamilyNoticeBadge(count);

                } else if ("jp.sydatro.android.SET_NEWS_BADGE".equals(intent.getAction()) == true) {
                    // ニュースタブのバッヂのアップデート
                    SydatroActivity.this.setNewsBadge();

                } else if ("jp.sydatro.android.SET_SCHOOL_BADGE".equals(intent.getAction()) == true) {
                    // サービス（学校）からのお知らせバッヂのアップデート
                    int count = intent.getIntExtra("number", 0);
                    // null for the settings count keeps the cached mConfigBadge, so only the
                    // school part changes.
                    SydatroActivity.this.setConfigBadge(null, count);

                } else if ("jp.sydatro.android.SET_CONFIG_BADGE".equals(intent.getAction()) == true) {
                    // 設定バッヂのアップデート
                    int count = intent.getIntExtra("number", 0);
                    // null for the school count keeps the cached mSchoolBadge, so only the
                    // settings part changes.
                    SydatroActivity.this.setConfigBadge(count, null);

                } else if ("jp.sydatro.android.ADD_POST_TO_LIVING".equals(intent.getAction()) == true) {
                    // Appends the post to the Living fragment's list.
                    Tweet tweet = (Tweet)intent.getSerializableExtra("tweet");
                    ((LivingFragment) pages.get(0).get("fragment")).addPost(tweet);

                } else if ("jp.sydatro.android.HIDE_MAIN_TABS".equals(intent.getAction()) == true) {
                    // adjustHeight reads the tab bar's visibility, so it must run after the
                    // visibility has been changed.
                    findViewById(R.id.bottom_tab).setVisibility(View.GONE);
                    // Resizes the container to full height now that the bar is gone.
                    adjustHeight();

                } else if ("jp.sydatro.android.SHOW_MAIN_TABS".equals(intent.getAction()) == true) {
                    // Showing the bar again restores the shorter container height.
                    findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);
                    // Recomputes the height for the visible bar.
                    adjustHeight();

                } else if ("jp.sydatro.android.USER_DELETED".equals(intent.getAction()) == true) {
                    // Passes the deleted user's id on to the Living fragment.
                    String userId = intent.getStringExtra("userId");
                    ((LivingFragment) SydatroActivity.this.getFragment(pages.get(0))).userDeleted(userId);

                } else if ("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM".equals(intent.getAction())) {
                    AlbumFragment albumFragment = (AlbumFragment) getFragmentByButtonId(R.id.tabAlbumButton);
                }
            }
        };

        // LocalBroadcastManager delivers only intents sent within this app process. The
        // application context is used to match the unregister call in removeReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mFilter);
    }

    /*
     * 他のアクティビティからの遷移要求を受け取るreceiver
     */
    @Override
    protected BroadcastReceiver getAppFinishReceiver() {
        // A GO_HOME action only raises mBackHomeFlg, and backHome acts on it at the next onResume.
        // Any other action delivered to this receiver unregisters the receiver returned by
        // getReceiver() and finishes the activity.
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("jp.sydatro.android.GO_HOME".equals(intent.getAction())) {
                    // フラグをオン
                    mBackHomeFlg = true;

                } else {
                    // Unregisters before finishing so the receiver is released together with the
                    // activity.
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(getReceiver());
                    SydatroActivity.this.finish();
                }
            }
        };
    }

    /**
     * HOMEボタンを押した時を捕まえるレシーバー
     */
    private void setHomeButtonReceiver() {
        // ACTION_CLOSE_SYSTEM_DIALOGS is a system broadcast, so it is registered with the
        // activity's own registerReceiver rather than LocalBroadcastManager.
        IntentFilter homeButtonFilter = new IntentFilter();
        homeButtonFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // On each broadcast, the receiver sets GlobalVars.isDoCheckUpdate so that a later update
        // check runs.
        mHomeButtonReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                System.gc();
                // 更新チェックを行うフラグをオンに変更(ホームボタンが押されたらフラグ変更)
                GlobalVars.isDoCheckUpdate = true;
            }
        };

        // Paired with removeHomeButtonReceiver in onDestroy.
        registerReceiver(mHomeButtonReceiver, homeButtonFilter);
    }

    /**
     * HOMEボタンレシーバーの解除
     */
    private void removeHomeButtonReceiver() {
        if (mHomeButtonReceiver != null) {
            // Only a non-null receiver is unregistered, and nulling it afterwards makes a repeated
            // call a no-op.
            unregisterReceiver(mHomeButtonReceiver);
            mHomeButtonReceiver = null;
        }
    }

    /**
     * レシーバーの解除
     */
    private void removeReceiver() {
        if ( mReceiver != null ) {
            // Uses the same LocalBroadcastManager instance as the registration in setReceiver.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            // Nulling the shared static field lets setReceiver and onDestroy both call this
            // without a double unregister.
            mReceiver = null;
        }
    }

    /**
     * ホームのお知らせバッヂの数をon/offする
     * @param count バッヂに表示する数
     */
    private void setNoticeBadge(int count) {
        // お知らせバッヂの数に応じて表示、非表示する
        if (findViewById(R.id.iconNoticeBadge) != null ) {
            // 一時保存
            mNoticeBadge = count;
            // Fragment 内の変数を直接上書きするのは問題がある
            ((LivingFragment) getFragment(pages.get(0))).noticeBadge = count;

            // 0 hides the badge; any other count, negative values included, is shown as text.
            if ( count == 0 ) {
                // Hidden with GONE, so the badge takes no space when there is nothing to show.
                findViewById(R.id.iconNoticeBadge).setVisibility(View.GONE);
            } else {
                // The count is written into the same TextView that is made visible.
                findViewById(R.id.iconNoticeBadge).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.iconNoticeBadge)).setText("" + count);
            }
        }
    }

    /**
     * ホームの家族バッヂの数をon/offする
     * @param count バッヂに表示する数
     */
    private void setFamilyNoticeBadge(int count) {

        // The view is looked up once. The count is cached and mirrored to Living only when the
        // view exists.
        TextView iconFamilyBadge = (TextView) findViewById(R.id.iconFamilyBadge);

        // お知らせバッヂの数に応じて表示、非表示する
        if (iconFamilyBadge != null) {
            // 一旦保存
            mFamilyNoticeBadge = count;
            // Fragment 内の変数を直接上書きするのは問題がある
            ((LivingFragment) getFragment(pages.get(0))).familyNoticeBadge = count;

            // 0 hides the family badge.
            if (count == 0) {
                iconFamilyBadge.setVisibility(View.GONE);
            } else {
                // The text is set before the view is made visible.
                iconFamilyBadge.setText(String.valueOf(count));
                iconFamilyBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ニュースバッジのオンオフを制御
     */
    private void setNewsBadge() {

        // 未読記事があるかどうか
        boolean hasUnreadArticles = WNSharedPreferences.INSTANCE.isFlagUp(this, "has_unread_articles");

        // 未読記事の有無に応じて表示、非表示する
        if (findViewById(R.id.tabNewsBadge) != null) {
            // Visibility follows the shared-preferences unread flag, not a count.
            findViewById(R.id.tabNewsBadge).setVisibility( hasUnreadArticles ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 設定バッヂ、サービスからのお知らせの数をon/offする
     * @param countConfig 設定バッヂに表示する数
     * @param countSchool サービス（学校）からのお知らせバッヂに表示する数
     */
    private void setConfigBadge(Integer countConfig, Integer countSchool) {

        // 設定バッヂの件数
        int countConfigTotal = 0;
        // 学校からのお知らせの件数（後で設定バッヂとの合計になる）
        int countTotal = 0;
        // 設定バッヂが空の場合は前回の値を使う
        if ( countConfig != null ) {
            // A non-null value updates both the cache and the local value.
            countConfigTotal = mConfigBadge = countConfig;
        } else if ( mConfigBadge > 0 ) {
            // Without a new value, the cached count is used. For example, a call of (null, 3) for
            // a school user with mConfigBadge 2 shows 2 + 3 = 5.
            countConfigTotal = mConfigBadge;
        }

        // サービスからのお知らせが空の場合は前回の値を使う
        if ( countSchool != null ) {
            // The school count applies only to a school user. For other users the total keeps 0
            // from the school side, whatever was passed or cached.
            User user = User.me();
            if (user != null && user.isSchool() == true) {
                // Caches the count, updates the school feed's badge number and mirrors it into the
                // Living fragment.
                countTotal = mSchoolBadge = countSchool;
                SchoolFeed.setBadgeNum(countSchool);
                // Fragment 内の変数を直接上書きするのは問題がある
                ((LivingFragment) getFragment(pages.get(0))).schoolBadge = countSchool;
            } else {
                countSchool = 0;
            }
        } else if ( mSchoolBadge > 0 ) {
            // With no new school count, the cached one is used. For example, a call of (4, null)
            // with mSchoolBadge 3 shows 7.
            countTotal = mSchoolBadge;
        }

        // お知らせバッヂの数に応じて表示、非表示する
        if (findViewById(R.id.iconConfigBadge) != null ) {
            // The single badge shows the sum of settings notices and school notices.
            countTotal = countConfigTotal + countTotal;
            // A total of 0 hides the badge.
            if ( countTotal == 0 ) {
                findViewById(R.id.iconConfigBadge).setVisibility(View.GONE);
            } else {
                // The sum is shown as text.
                findViewById(R.id.iconConfigBadge).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.iconConfigBadge)).setText("" + countTotal);
            }
        }
    }

    /**
     * googleFCMのための端末IDを保存.<br>
     * IDを更新（又は新規登録）のために、リクエスト.
     */
    private void checkAndSetAndroidRegId() {
        // Exceptions thrown while requesting the instance id are swallowed, so a failure leaves
        // registration untouched.
        try {
            final User user = User.me();
            if (user == null) {
                return;
            }

            // 非同期でトークンを取得する
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(Executors.newCachedThreadPool(), instanceIdResult -> {
                        // A null result ends the listener with nothing sent.
                        if (instanceIdResult == null) {
                            return;
                        }

                        String token = instanceIdResult.getToken();
                        // androidRegidが変更されたのでAPIリクエスト
                        if (!token.equals(user.androidRegid)) {
                            // Only a token different from the stored androidRegid is posted; here
                            // `this` is the activity, because lambdas do not rebind it. The same
                            // token is also passed to Adjust.
                            WnFcmService.Companion.postToApi(this, token);
                            Adjust.setPushToken(token, this);
                        }
                    });

        } catch (Exception e) {
            // 取得に失敗した場合は何もしない
        }
    }

    /**
     * デフォルトスタンプをコピーする.
     */
    private void downloadDefaultStamps() {
        // Starts the default stamp copy when the activity is created; an error shows an alert once
        // the copy finishes.
        new DefaultStampCopyTask(this) {
            @Override
            protected void onPostExecute(Void result) {
                // Only the failure case is surfaced; success is silent.
                if (isError()) {
                    alertDownloadError();
                }
            }
        }.execute();
    }

    /**
     * データのダウンロードのエラーを表示する.
     */
    private void alertDownloadError() {
        // Uses the generic error title with the stamp-copy message.
        WNAlertDialog.show(this, getString(R.string.dialog_title_error), getString(R.string.stamp_copy_error));
    }

    private void setUserIdOnCrashReport() {
        User user = User.me();
        if (user != null) {
            // Tags crash reports with the current user's id, but only when a user exists.
            Crashlytics.setString("user_id", user.getUserId());
        }
    }

    /**
     * DynamicLinkのレシーバーの生成、登録
     */
    private void registerDynamicLinkReceiver() {

        // A fresh receiver is created on each resume, and onPause unregisters it, so at most one
        // is registered while resumed.
        mDynamicReceiver = new DynamicLinkReceiver();

        // 通知を受け取り、その処理をする。
        mDynamicReceiver.register(this, onReceiveDynamicLink());
    }

    /**
     * DynamicLinkreceiverの登録の解除
     */
    private void unregisterDynamicLinkReceiver() {

        // Relies on registerDynamicLinkReceiver having run in the matching onResume.
        mDynamicReceiver.unregister(this);
    }

    /**
     * @return DynamicLinkの通知を処理するコールバック
     */
    private ResultCallback<AppInviteInvitationResult> onReceiveDynamicLink() {

        // Only a successful result with an invitation intent is acted on. treatUri stores the new
        // order before EventExecOrder is posted, so execOrder finds it.
        return new ResultCallback<AppInviteInvitationResult>() {
            @Override
            public void onResult(AppInviteInvitationResult result) {
                if (result.getStatus().isSuccess()) {
                    // リンク経由で起動された場合の処理
                    Intent intent = result.getInvitationIntent();
                    if (intent != null) {
                        treatUri(intent.getData());
                        // The bus registration made in onResume delivers this to execOrder.
                        EventBusHolder.get().post(new EventExecOrder());
                    }
                }
            }
        };
    }

    /**
     * 招待ダイアログの表示
     */
    private void showInvitationDialog() {

        // The checks run in priority order: errorMsg, invResult, joined, prohibited, and otherwise
        // a first-time invitation. With no map, nothing is shown and the extra is left as it is.
        final HashMap<String, String> invitationMap = getInvitationMap();
        if (invitationMap == null) {
            return;
        }

        // エラーコードがある時にエラーダイアログ表示

        if (invitationMap.containsKey("errorMsg")) {
            // Shows the server-supplied error text in a plain alert.
            WNAlertDialog.show(this, "エラー", invitationMap.get("errorMsg"));
        // invResultパラメータがある時に招待結果表示
        } else if (invitationMap.containsKey("invResult")) {
            // The result dialog's callback starts the invitation tutorial the first time only.
            new InvitationResultDialog(this, invitationMap)
                    .setCallback(new WNSimpleListener() {
                        @Override
                        public void exec() {
                            // 招待チュートリアル表示済みなら終了
                            if (WNSharedPreferences.INSTANCE.isFlagUp(SydatroActivity.this, "shown_tutorial_invitation")) {
                                // Once the tutorial flag is up, later callbacks do nothing.
                                return;
                            }

                            // The flag is raised before the tutorial starts, so a repeated
                            // callback cannot start it twice.
                            WNSharedPreferences.INSTANCE.flagUp(SydatroActivity.this, "shown_tutorial_invitation");

                            // チュートリアル（初回招待用）
                            TutorialHandler.start(Tutorial.Id.InvitedUser);
                            // The SHOW_TUTORIAL_INVITATION action is sent locally, in the same way
                            // as the other in-app actions.
                            LocalBroadcastManager.getInstance(SydatroActivity.this)
                                    .sendBroadcast(new Intent("jp.sydatro.android.SHOW_TUTORIAL_INVITATION"));
                        }
                    })
                    .show();
        // joinedパラメータがある時にすでに参加済み画面表示
        } else if (invitationMap.containsKey("joined")) {
            // The user has already joined the family, so only a notice is shown.
            new InvitationAlreadyJoinedDialog(this).show();
        // prohibitedパラメータがある時に招待締切画面表示
        } else if (invitationMap.containsKey("prohibited")) {
            Intent intent = new Intent(this, ProhibitedInvitationActivity.class);
            // The whole invitation map is forwarded to the prohibited-invitation screen.
            intent.putExtra("invitationMap", invitationMap);
            startActivity(intent);
        // 上記以外の時(初回招待時）に初回招待ダイアログを表示
        } else {
            // タイムライン画面を表示
            showHome();
            // Living is selected first, and the dialog's refresh hook reloads Living and Album
            // through refreshFamilyPost.
            new InvitationFirstDialog(this, invitationMap, false) {
                @Override
                protected void callRefreshFamilyPost() {
                    refreshFamilyPost();
                }
            }.show();
        }

        // EXTRAのinvitationMapは削除
        getIntent().removeExtra("invitationMap");
    }

    /**
     * 家族の投稿を更新
     */
    private void refreshFamilyPost() {

        // Always finds the Living fragment, because init always adds it.
        LivingFragment fragment = getLivingFragment();
        // Reloads both Living and Album after joining through the first invitation dialog.
        fragment.refreshLivingAndAlbum();
    }

    /**
     * @return Living フラグメントの取得
     */
    private LivingFragment getLivingFragment() {
        // Looks the fragment up by button id, so it stays correct after resetFragments rebuilds
        // pages.
        return ((LivingFragment) getFragmentByButtonId(R.id.tabLivingButton));
    }

    /**
     * 引数から招待コードを取得
     * @return invitationMap
     */
    public HashMap<String, String> getInvitationMap() {
        Intent intent = this.getIntent();
        // treatIntent sets the intent to null, so after the first onResume this returns null.
        if (intent == null) {
            return null;
        }

        Serializable invitationMap = intent.getSerializableExtra("invitationMap");
        if (invitationMap == null) {
            return null;
        }
        // The extra is cast unchecked; it is expected to be a string-to-string map.
        return (HashMap<String, String>)invitationMap;
    }

    /**
     * ホーム画面。Living表示
     */
    private void showHome() {

        // Living is the home tab; selecting it goes through the same path as a tap, without
        // tracking.
        selectTab(R.id.tabLivingButton);
    }

    /**
     * タブidから指定のタブを表示させる。
     * @param id 表示させたいタブのID
     */
    private void selectTab(int id) {
        // Ids that match no tab button, such as 0 or -1, are ignored.
        WNFragment fragment = getFragmentByButtonId(id);
        if (fragment != null) {
            // 選択解除
            for (Map<String, Object> page : pages) {
                // Clears the selection, like onClick, so that only the target button ends up
                // selected.
                this.findViewById(this.getButtonId(page)).setSelected(false);
            }
            // 選択されたボタンを選択状態にする
            this.findViewById(id).setSelected(true);
            // Swaps the container; the back-stack listener later confirms the selection.
            this.changeFragment(fragment);
        }
    }

    /**
     * Offers the email-registration popup at most once per install, after a post succeeds.
     */
    private void mayShowMailRegistrationPromptPopup() {
        // すでに表示済みなら表示しない
        if (WNSharedPreferences.INSTANCE.isFlagUp(this, "shown_mail_prompt_popup")) {
            // The shared-preferences flag makes this show once.
            return;
        }

        // チュートリアル(新規登録時)中以外なら表示する
        if (TutorialHandler.currentTutorial() instanceof Tutorial.FirstUserTutorial) {
            // Suppressed during the first-user tutorial. The popup is not marked as shown, so it
            // can appear after a later post.
            return;
        }

        // uuidユーザーかつファーストユーザーなら表示する
        if(!(Me.isUuidUser() && Me.isFirstUser())){
            // Only a user who is both a UUID user and a first user proceeds.
            return;
        }

        // すでに表示したフラグを設定
        WNSharedPreferences.INSTANCE.flagUp(this, "shown_mail_prompt_popup");

        // The image URL is built from the configured protocol and host.
        String promptPopupUrl = GlobalVars.protocol + "://" + GlobalVars.host + "/popup/img_mail_registration_prompt_first01.png";

        // 「1」は便宜的な値
        RegistrationTracker.trackScreenMailRegistrationPromptPopup(true, 1);
        // 表示
        new ImagePopup(this, promptPopupUrl, new WNSimpleListener() {
            @Override
            public void exec() {
                // Tapping the popup opens the email registration settings screen.
                startActivity(new Intent(SydatroActivity.this, ConfigRegistrationMailActivity.class));
                // 「1」は便宜的な値
                RegistrationTracker.trackMailRegistrationPromptPopupTap(true, 1);
            }
        }).show();

    }

    /**
     * 招待経由で起動された場合はスクリーン名に "invited-" を付けて送信する。
     */
    @Override
    protected void sendScreenView() {
        // Invited launches are tracked under a separate screen name, for example
        // "invited-SydatroActivity".
        if (getInvitationMap() != null) {
            // getInvitationMap is non-null only while the intent still carries the extra;
            // showInvitationDialog removes it and treatIntent clears the intent in onResume.
            WNTracker.sendScreenView("invited-" + this.getClass().getSimpleName());
        } else {
            super.sendScreenView();
        }
    }

    // Permission

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the movie permission request is handled here.
        if (requestCode != GlobalVars.PERMISSION_REQUEST_MOVIE) {
            // Every other request code is left to the superclass only.
            return;
        }

        // A single denied permission cancels the picker and shows a toast. An empty results array
        // skips the loop and starts the picker.
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                String message = getString(R.string.message_movie_permission_denied);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The movie picker is started with ACTIVITY_RESULT_SELECT_MOVIE.
        startActivityForResult(new Intent(this, SelectMovieActivity.class), GlobalVars.ACTIVITY_RESULT_SELECT_MOVIE);
    }

    // NewVersionPresenter.Contract

    /**
     * バージョンアップのお知らせを表示
     * @param message the message
     * @param forceUpdate the force update
     */
    @Override
    public void showMessageAndGoToPlay(@NonNull final String message, boolean forceUpdate) {

        // The version name is attached to each tracking event below.
        final String versionName = WNCommonUtil.getVersionName(this);

        // A forced update shows an alert on every check, and its button leads to the store and
        // closes the app.
        if (forceUpdate) {
            // サポート外バージョンのダイアログ表示の計測
            new EventTracker("UnsupportedVersionAlertImp").addParam("version", versionName).track();
            WNAlertDialog.show(this, "", message, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tap is tracked before the store is opened and the activity finishes.
                    new EventTracker("UnsupportedVersionAlertTap").addParam("version", versionName).track();
                    SydatroActivity.this.goToGooglePlay();
                    SydatroActivity.this.finish();
                }
            });
        } else {
            // 既にダイアログ表示された経験があるかどうかの判定
            Boolean isShown = VersionControl.isOldAlertShown(this);
            // Only an explicit false shows the prompt; null or true skip it. saveOldVersion then
            // records it, so the non-forced prompt appears once.
            if (isShown != null && ! isShown) {
                // アラート表示後はデータにエントリーを行う
                VersionControl.saveOldVersion(this);

                // 古いバージョン使用時のダイアログ表示の計測
                new EventTracker("OldVersionAlertImp").addParam("version", versionName).track();
                // Confirming opens the store and finishes. Cancelling reaches onError, which does
                // nothing, and the user stays in the app.
                WNConfirmDialog.show(SydatroActivity.this, "", message, new WNEventListener(this, new WNEventListenerInterface() {

                    @Override
                    public void onSuccess(Object result) {
                        new EventTracker("OldVersionAlertTap").addParam("version", versionName).track();
                        SydatroActivity.this.goToGooglePlay();
                        SydatroActivity.this.finish();
                    }

                    @Override
                    public void onError(String message, Object result) {
                    }
                }));
            }
        }
    }

    @Override
    public void showVersionPopup(@NonNull VersionInfo versionInfo) {
        // As with the old-version prompt, only an explicit false shows the release popup.
        Boolean isShown = VersionControl.isNewReleaseShown(this);
        if (isShown != null && !isShown) {
            new NewVersionPopup(this, versionInfo).show();
        }
    }

    /**
     * Set by treatUri from each intent or dynamic link, run by execOrder, and cleared by
     * completeOrder.
     */
    private DynamicLinkOrder.Interface mDynamicLinkOrder;
    /**
     * Recreated in every onResume and released in onPause.
     */
    private DynamicLinkReceiver mDynamicReceiver;

    /**
     * グーグルプレイストアに遷移させる。
     *
     * @param e the e
     */
    @Subscribe
    public void goToGooglePlay(EventGoToGooglePlay e) {
        // Lets any bus subscriber request the store page through an EventGoToGooglePlay post.
        this.goToGooglePlay();
    }

    private void goToGooglePlay() {
        // Catching Exception covers devices with no handler for the store URL, in which case a
        // toast is shown instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_url))));
        } catch (Exception error) {
            Toast.makeText(SydatroActivity.this, R.string.app_review_dialog_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void execOrder(EventExecOrder e) {
        // The order may never have been set, or may already have been cleared by completeOrder.
        if (mDynamicLinkOrder != null) {
            mDynamicLinkOrder.exec();
        }
    }

    @Subscribe
    public void completeOrder(EventCompleteOrder e) {
        // Posted by the article and official-account handlers, so an order runs at most once.
        mDynamicLinkOrder = null;
    }

    @Subscribe
    public void execSelectTab(EventSelectBottomTab e) {
        // id<=0の場合は表示を遷移させない
        int id = e.getId();
        // Non-positive ids are ignored on purpose.
        if (id > 0) {
            selectTab(id);
        }
    }

    /**
     * フラグメントのスタックをポップする。又、全フラグメントのオブジェクトを生成し直し、指定のタブを表示する
     * @param order the fragments
     */
    @Subscribe
    public void resetFragments(EventResetFragments order) {

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Replacing the list and calling init creates new instances of all five fragments and
        // resets currentFragmentIndex to 0.
        pages = new ArrayList<>();
        init();

        int id = order.getTabButtonId();
        // A non-positive id leaves no tab selected by this call; the next onStart shows index 0.
        if (id > 0) {
            selectTab(id);
        }
    }

    @Subscribe
    public void openArticlePage(EventOpenArticle e) {
        // The locally stored item is tried first. Only an invalid one triggers a load behind a
        // modal loader.
        NewsItem item = NewsItem.getItem(e.getItemId(), e.getItemType());
        if (!item.isInvalid()) {
            showArticle(item);
        } else {
            final Activity activity = this;
            final WNModalLoader switchLoader = new WNModalLoader(this);
            switchLoader.show(true, false);
            ArticleLoader loader = new ArticleLoader() {
                @Override
                public void onApiSuccess() {
                    // The item is re-read after loading; if it is still invalid, an error alert is
                    // shown.
                    NewsItem item = NewsItem.getItem(e.getItemId(), e.getItemType());
                    if (!item.isInvalid()) {
                        showArticle(item);
                    } else {
                        WNAlertDialog.show(activity, getString(R.string.event_get_error_title), getString(R.string.event_get_article_error));
                    }
                }

                @Override
                public void onRuntimeError() {}

                @Override
                public void onFinishExecution() {
                    // Hides the loader after both success and runtime errors.
                    switchLoader.hide();
                }
            };
            loader.executeItem(this, e.getItemId(), e.getItemType());
        }
    }

    private void showArticle(NewsItem item) {
        // Official items and regular items use different article screens.
        Class<?> cl = item.isOfficial() ? NewsArticleOfficialWebViewActivity.class : NewsArticleWebViewActivity.class;
        Intent intent = new Intent(this, cl);
        intent.putExtra("item", (Parcelable) item);
        // Started for a result, so onActivityResult forwards it to the News tab's children.
        startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE);
    }

    @Subscribe
    public void openOfficialPage(EventOpenOfficialPage e) {
        final Intent intent = new Intent(this, NewsOfficialAccountActivity.class);

        // The official account is looked up locally by the tab id as a string. An empty channel
        // falls back to the server.
        OfficialAccount account = OfficialAccount.loadById(OfficialAccount.class, String.valueOf(e.getTabId()));
        OfficialChannel channel = new OfficialChannel(account);

        if (!channel.isEmpty()) {
            showOfficialPage(intent, channel);
        } else {
            final Activity activity = this;
            final WNModalLoader switchLoader = new WNModalLoader(this);
            switchLoader.show(true, false);
            AdApi.createAdService().getOfficialAccountByTabId(e.getTabId())
                    .enqueue(new ApiCallback<GetOfficialAccountResponse>(this) {
                @Override
                protected void onSuccess(@NonNull GetOfficialAccountResponse response) {
                    // The channel is rebuilt from the response's official_account_tab.
                    OfficialChannel channel = new OfficialChannel(response.getResult().getOfficial_account_tab());
                    if (!channel.isEmpty()) {
                        showOfficialPage(intent, channel);
                    } else {
                        WNAlertDialog.show(activity, getString(R.string.event_get_error_title), getString(R.string.event_get_official_channel_error));
                    }
                    // The loader is hidden on both outcomes of a successful call, and onFailure
                    // hides it too.
                    switchLoader.hide();
                }

                @Override
                protected void onFailure() {
                    switchLoader.hide();
                }
            });
        }
    }

    /**
     * オフィシャルアカウントのページを表示する。未読状態ではないものとしてIntentに設定する
     * @param intent the intent
     * @param channel the channel
     */
    private void showOfficialPage(Intent intent, OfficialChannel channel) {
        // Pages opened this way are marked as not unread, unlike showOfficialAccount, which
        // computes it.
        intent.putExtra("isUnread", false);
        startActivity(channel.putChannelValuesToIntent(intent, true));
    }

    @Subscribe
    public void openNewsTop(EventOpenNewsTab e) {
        // init adds exactly one NewsFragment, so this switches once. A null tab id keeps the
        // fragment's previous tabId.
        for (Map<String, Object> page : pages) {
            Object object = page.get("fragment");
            if (object instanceof NewsFragment) {
                NewsFragment newsFragment = (NewsFragment) object;
                if (e.getTabId() != null) {
                    newsFragment.tabId = e.getTabId();
                }
                changeFragment(newsFragment);
            }
        }
    }

    @Override
    @Subscribe
    public void openPhotoDataDLPage(EventOpenPhotoDataDLPage e) {
        // The boolean extra asks the photo data screen to open its download page.
        Intent intent = new Intent(this, PhotoDataWebActivity.class);
        intent.putExtra(PhotoDataWebActivity.Key.OpenDLPage.name(), true);
        startActivity(intent);
    }

    @Override
    @Subscribe
    public void openTab(EventOpenTab e) {
        // Unlike execSelectTab, any id is passed through, and selectTab ignores unknown ones.
        selectTab(e.getTabId());
    }

    private void setDigUpLocalNotificationIfNecessary() {
        // Runs only with at least one active family user. The old schedule is removed before the
        // new one is set, so repeated resumes do not stack.
        if (Family.getActiveFamilyUsers().size() > 0) {
            LocalNotification.Kind.DigUp.remove(this);
            LocalNotification.Kind.DigUp.set(this);
        }
    }

    /**
     * 記事表示イベント（ニュースタブ関連）の処理
     * NewsItemが無効な場合、記事をロードしてから表示する。
     * @param event the event
     */
    @Override
    @Subscribe
    public void showArticle(final EventShowArticle event) {
        // A valid item opens at once; otherwise it is loaded with no modal loader and opened only
        // if the reloaded item is valid.
        NewsItem item = event.getItem();
        if (!item.isInvalid()) {
            showArticle(event.getTabId(), event.getItemType(), item);
        } else {// Itemの中身がない場合はロードする
            ArticleLoader loader = new ArticleLoader() {
                @Override
                public void onApiSuccess() {
                    NewsItem item = NewsItem.getItem(event.getItemId(), event.getItemType());
                    if (!item.isInvalid()) {
                        showArticle(event.getTabId(), event.getItemType(), item);
                    }
                }

                @Override
                public void onRuntimeError() {}

                @Override
                public void onFinishExecution() {}
            };
            loader.executeItem(this, event.getItemId(), event.getItemType());
        }
        // Posted at once, even while a load is still pending, so the dynamic-link order is cleared
        // and never runs again.
        EventBusHolder.get().post(new EventCompleteOrder());
    }

    /**
     * ユーザーが記事未読取状態かを判定する。
     * @return boolean
     */
    private boolean isUnread() {

        // A user counts as unread while no Tab rows are stored.
        long tabCount = ModelBase.countAll(Tab.class);
        return tabCount == 0;
    }

    /**
     * オフィシャルアカウント表示イベント（ニュースタブ関連）の処理
     * OfficialChannelが空の場合、チャンネル情報をサーバーよりロードする。
     * @param event the event
     */
    @Override
    @Subscribe
    public void showOfficialAccount(final EventShowOfficialAccount event) {
        final OfficialChannel channel = event.getChannel();
        final Boolean isFromDeepLink = event.isFromDeepLink();
        // Captured before any request, so the flag reflects the state when the event arrived.
        final Boolean unread = isUnread();// 呼び出し時点の未読状態
        if (!channel.isEmpty()) {
            showOfficialAccount(channel, isFromDeepLink, unread);
        } else {
            // If the channel from the event is empty, it is fetched by tab id. An empty result or
            // a failure opens nothing.
            AdApi.createAdService().getOfficialAccountByTabId(event.getTabId())
                    .enqueue(new ApiCallback<GetOfficialAccountResponse>(this) {
                @Override
                protected void onSuccess(@NonNull GetOfficialAccountResponse response) {
                    OfficialChannel channel = new OfficialChannel(response.getResult().getOfficial_account_tab());
                    if (!channel.isEmpty()) {
                        showOfficialAccount(channel, isFromDeepLink, unread);
                    }
                }

                @Override
                protected void onFailure() {}
            });
        }
        // As in showArticle, the order is cleared before any asynchronous load finishes.
        EventBusHolder.get().post(new EventCompleteOrder());
    }

    /**
     * 記事を表示する。「記事」、「タイアップ」はWebViewActivity、
     * それ以外は外部URLを開く。
     * @param tabId the tab id
     * @param type the type
     * @param item the item
     */
    private void showArticle(int tabId, int type, NewsItem item) {
        Intent intent;
        // Articles and tie-up ads open in-app; other items open their external URL with
        // ACTION_VIEW, where a null URL becomes an empty string.
        if (item.isArticle() || item.isTieupAd()) {
            Class<?> cl = item.isOfficial() ? NewsArticleOfficialWebViewActivity.class : NewsArticleWebViewActivity.class;
            intent = new Intent(this, cl);
            intent.putExtra("item", (Parcelable) item);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.defaultString(item.getExternalUrl())));
        }
        // Tracking runs before the launch, so it is recorded even when no activity can open the
        // URL.
        NewsTopTracker.trackOnShowArticle(tabId, type, item);
        // Both kinds of launch use ACTIVITY_RESULT_NEWS_ARTICLE.
        try {
            // If no activity handles the intent, the exception is caught and nothing is shown.
            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void showOfficialAccount(OfficialChannel channel, Boolean isFromDeepLink, Boolean unread) {
        // isUnread records whether the user had no stored tabs when the event arrived.
        Intent intent = new Intent(this, NewsOfficialAccountActivity.class);
        // オフィシャルアカウントに関する遷移時だけ、今までユーザーが未読の状態だったか調査ためのIntent値
        intent.putExtra("isUnread", unread);
        // Official account screens use ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL.
        startActivityForResult(channel.putChannelValuesToIntent(intent, isFromDeepLink), GlobalVars.ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes were started here for the News tab: its top fragment handles their results.
        WNFragment news = getFragmentByButtonId(R.id.tabNewsButton);
        // The News fragment must be attached, since its child fragment manager is used. For
        // example, an article closed while News is showing passes ACTIVITY_RESULT_NEWS_ARTICLE to
        // each child of that fragment.
        if ((requestCode == GlobalVars.ACTIVITY_RESULT_NEWS_ARTICLE || requestCode == GlobalVars.ACTIVITY_RESULT_NEWS_OFFICIAL_CHANNEL) && news.isAdded()) {
            for (androidx.fragment.app.Fragment f : news.getChildFragmentManager().getFragments()) f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
