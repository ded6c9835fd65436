/*
 * Startup screen that decides where a launch goes: straight to the main screen when a current user
 * already exists, to a one-time upgrade of a user saved in the legacy SQLite store when
 * GlobalVars.doSwitchTi2Native is set, or otherwise to registration. An invitation deep link is
 * parsed into a map by getInvitationMap and passed along to whichever screen opens next. The
 * upgrade path logs in with the stored id/password, or with the Facebook pair when those are
 * missing. On success it follows the same navigation as an existing user; on failure it shows a
 * dialog and deletes the database. All navigation goes through the shared StartupHandler.
 */
package jp.sydatro.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.database.TiDBHelper;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.WNActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Genre;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.tutorial.TutorialHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * 起動画面。ユーザートップ画面・初回登録画面へ移動する。
 */
public class MainActivity extends WNActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Single StartupHandler used for every outgoing navigation, including from inside the login
     * callbacks.
     */
    private final StartupHandler mHandler = new StartupHandler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission step only delegates to startSydatro, so startup always goes straight to
        // the user check.
        startSydatroWithPermission();
    }

    /**
     * Ti2Native版におけるユーザーのバージョンアップ処理
     */
    private void switchTi2Native(final HashMap<String, String> invitationMap) {
        // ★ 画面・レイアウト設定
        this.setContentView(R.layout.activity_main);

        // ローディングモーダル表示
        final WNModalLoader loader = new WNModalLoader(this);
        loader.show("バージョンアップ中...");

        // ★ SQLiteデータ取得
        final TiDBHelper db = TiDBHelper.getInstance(this);
        // Raw map read from the legacy store; each value is cast to String, and a missing key
        // gives null, which StringUtils.isNotEmpty treats like an empty string.
        final Map dataMap = db.getUser();

        final String loginId = (String) dataMap.get("user_login_id");
        final String loginPw = (String) dataMap.get("user_login_pw");
        // The id/password pair is tried first. The Facebook pair is used only when the id or the
        // password is empty, and before it is sent as facebookUserId, every "--fb--" marker is
        // stripped from the stored value.
        final String loginFacebook = (String) dataMap.get("user_login_fb");
        final String facebookToken = (String) dataMap.get("fb_token");
        // 招待リンクからの招待
        final String invHash = invitationMap != null ? invitationMap.get("invHash") : null;

        // ユーザーログイン処理
        if (StringUtils.isNotEmpty(loginId) && StringUtils.isNotEmpty(loginPw)) {
            // 通常ログイン処理
            Auth.login(this, getLoginParams(loginId, loginPw, invHash),
                    new WNEventListener(this, new WNEventListenerInterface() {
                        @Override
                        public void onSuccess(final Object data) {
                            // Tutorial exit and genre refresh run before navigating, so the next
                            // screen starts with that state already updated.
                            switchLoginSuccess();
                            // ローディングモーダル消去
                            loader.hide();
                            // アクティビティ遷移
                            mHandler.openSydatroActivity(MainActivity.this, invitationMap);
                            // Finishing removes the startup screen so Back does not return to it.
                            finish();
                        }

                        @Override
                        public void onError(final String message, final Object data) {
                            // ローディングモーダル消去
                            loader.hide();
                            // The loader is hidden before the dialog appears; the activity
                            // finishes only when the dialog button is pressed.
                            showErrorAndFinish();
                        }
                    }));
        } else if (StringUtils.isNotEmpty(loginFacebook) && StringUtils.isNotEmpty(facebookToken)) {
            // Facebookログイン処理
            Auth.loginByFacebook(this, getFacebookLoginParams(facebookToken, loginFacebook.replace("--fb--", ""), invHash),
                    new WNEventListener(this, new WNEventListenerInterface() {
                        @Override
                        public void onSuccess(final Object data) {
                            switchLoginSuccess();
                            // ローディングモーダル消去
                            loader.hide();
                            // アクティビティ遷移
                            mHandler.openSydatroActivity(MainActivity.this, invitationMap);
                            finish();
                        }

                        @Override
                        public void onError(final String message, final Object data) {
                            // ローディングモーダル消去
                            loader.hide();
                            showErrorAndFinish();
                        }
                    }));
        } else {
            // ローディングモーダル消去
            loader.hide();
            // 登録画面へ
            mHandler.openRegistActivity(this, invitationMap);
            finish();
        }
        // SQLiteを完全に解放・削除
        db.close();
        // Close and delete run right after the login request is issued, on all three branches,
        // without waiting for the login result.
        db.delete();
        // Clearing the flag keeps later starts from taking the upgrade branch again.
        GlobalVars.doSwitchTi2Native = false;
    }

    /**
     * リクエストパラメータ生成
     */
    private Map<String, String> getLoginParams(final String loginId, final String loginPw, final String invHash) {
        // Builds the password-login body. familyId is read from shared preferences with "" as
        // default and added only if non-empty; invitation_hash is added whenever invHash is
        // non-null. Example: id "a", pw "b", no stored family, no invitation gives {id=a, pw=b}.
        final Map<String, String> params = new HashMap<>();
        params.put("id", loginId);
        params.put("pw", loginPw);
        // 家族ID取得
        final String familyId = WNSharedPreferences.INSTANCE.getString(this, "familyId", "");
        if (StringUtils.isNotEmpty(familyId)) {
            params.put("familyId", familyId);
        }
        if (invHash != null) {
            params.put("invitation_hash", invHash);
        }
        return params;
    }

    /**
     * リクエストパラメータ生成(Facebook用)
     */
    private Map<String, String> getFacebookLoginParams(final String fbToken, final String fbUserId, final String invHash) {
        // Same shape as getLoginParams, but the credentials go under accessToken and
        // facebookUserId, with the same optional familyId and invitation_hash.
        final Map<String, String> params = new HashMap<>();
        params.put("accessToken", fbToken);
        params.put("facebookUserId", fbUserId);
        // 家族ID取得
        final String familyId = WNSharedPreferences.INSTANCE.getString(this, "familyId", "");
        if (StringUtils.isNotEmpty(familyId)) {
            params.put("familyId", familyId);
        }
        if (invHash != null) {
            params.put("invitation_hash", invHash);
        }
        return params;
    }

    /**
     * バージョンアップログイン成功時の後処理
     */
    private void switchLoginSuccess() {
        // チュートリアルの終了
        TutorialHandler.exitTutorial();
        // Relies on the login having set the current user, since partner_id and partner_name are
        // read from User.me() without a null check.
        final User user = User.me();
        // 共有ジャンル情報取得
        Genre.refreshGenreData(user.partner_id, user.partner_name);
    }

    /**
     * エラー表示後、データベースを削除して終了する
     */
    private void showErrorAndFinish() {
        WNAlertDialog.show(this, "通信エラー", "バージョンアップに失敗しました。通信環境をご確認のうえ、再度お試しください。", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Removes the app database file through Context.deleteDatabase, so the next start
                // does not find the legacy user.
                deleteDatabase("sydatro.db");
                finish();
            }
        });
    }

    /**
     * Wellnote起動を開始する
     */
    private void startSydatroWithPermission() {
        // Only delegates, so startup goes directly to startSydatro.
        startSydatro();
    }

    /**
     * Sydatro 起動
     */
    private void startSydatro() {
        // Runs before the branch choice, so every path starts with the stamp path set up.
        GlobalVars.initUseSdStampPath(this);
        // Priority order: an existing current user wins over the upgrade flag, and the upgrade
        // flag wins over registration. Only the first branch forwards the launching intent.
        if (User.me() != null) {
            // ユーザー存在チェック
            mHandler.openSydatroActivity(this, getInvitationMap(), getIntent());
            finish();
        } else if (GlobalVars.doSwitchTi2Native) {
            // Ti2Native版のユーザーバージョンアップ
            switchTi2Native(getInvitationMap());
        } else {
            // 登録画面へ
            mHandler.openRegistActivity(this, getInvitationMap());
            finish();
        }
    }

    /**
     * 友人からの招待リンク起動の場合、招待ハッシュ情報を取得
     */
    private HashMap<String, String> getInvitationMap() {
        // Returns a map only for ACTION_VIEW launches whose data URI has a non-empty invitation_h;
        // otherwise null. Example: "?invitation_h=x&error_msg=e" gives {errorMsg=e} only; without
        // error_msg it gives invHash=x plus managerName and familyName, which are null when
        // absent.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            final Uri uri = getIntent().getData();
            if (uri != null) {
                final String invHash = uri.getQueryParameter("invitation_h");
                if (!StringUtils.isEmpty(invHash)) {
                    // 招待によるリンク起動
                    final String errorMsg = uri.getQueryParameter("error_msg");
                    final HashMap<String, String> invitiationHashList = new HashMap<>();
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        invitiationHashList.put("errorMsg", errorMsg);
                    } else {
                        invitiationHashList.put("invHash", invHash);
                        invitiationHashList.put("managerName", uri.getQueryParameter("manager_name"));
                        invitiationHashList.put("familyName", uri.getQueryParameter("family_name"));
                    }
                    return invitiationHashList;
                }
            }
        }
        return null;
    }
}
