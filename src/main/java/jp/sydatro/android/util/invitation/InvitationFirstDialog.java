/*
 * Presents an invitation from the manager and family in mInvitationMap and lets the user accept
 * it. Before login, accepting opens InputProfileActivity with the map. After login, it picks a
 * login call by account type; each call sends the saved familyId and the invitation hash.
 * afterJoin then reads the response's data object and shows the already-joined dialog, the
 * prohibited screen, or the result dialog. A modal loader covers each request, and every failure
 * hides it, shows a toast and closes. doClose replaces this dialog with InvitationCancelDialog.
 */
package jp.sydatro.android.util.invitation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.ProhibitedInvitationActivity;
import jp.sydatro.android.activity.regist.InputProfileActivity;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.AbstractDialog;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招待参加の最初のダイアログ
 */
public class InvitationFirstDialog extends AbstractDialog {

    /**
     * Keys read here are familyName, managerName and invHash. The same map is forwarded unchanged
     * to every follow-up dialog and activity.
     */
    private HashMap<String, String> mInvitationMap;
    private boolean mBeforeLogin = true; // ログイン前か否か
    /**
     * Stays null until the first request starts. endProcessingDialog checks for that because
     * failure can run before any request.
     */
    private WNModalLoader mModalLoader;

    public InvitationFirstDialog(Context context, HashMap<String, String> invitationMap, boolean beforeLogin) {
        super(context);
        mInvitationMap = invitationMap;
        mBeforeLogin = beforeLogin;
    }

    @Override
    protected void setDialogView() {
        setText();
        setParticipationButton();
    }

    /**
     * テキストの設定
     */
    private void setText() {
        String family = mInvitationMap.get("familyName");
        // A missing or empty family name becomes "", so the first-text format drops the family
        // clause. Otherwise the name is wrapped in invitation_result_text_family before insertion.
        if (StringUtils.isEmpty(family)) {
            family = "";
        } else {
            family = mContext.getString(R.string.invitation_result_text_family, family);
        }

        TextView textView = (TextView)mDialog.findViewById(R.id.abstractDialogText);
        textView.setText(mContext.getString(R.string.invitation_first_text, mInvitationMap.get("managerName"), family));
    }

    /**
     * 参加するボタンの設定
     */
    private void setParticipationButton() {
        View layout = inflateViewOnBase(mDialog, R.layout.view_component_invitation_first);
        layout.findViewById(R.id.ivtParticipationButton).setOnClickListener(new InvitationOnClickListener(mContext) {
            @Override
            protected void onClickView(View view) {
                // mBeforeLogin is fixed at construction, so the same button leads either to
                // profile entry or to an immediate login request.
                if (mBeforeLogin) {
                    participateBeforeLogin();
                } else {
                    participateAfterLogin();
                }

            }
            @Override
            protected String getEventPrefix() {
                // super gives "invited-", so the event prefix becomes for example
                // "invited-afterLogin-".
                return super.getEventPrefix() + getInvitationFirstEventPrefix();
            }
        });
    }

    private String getInvitationFirstEventPrefix() {
        // Shared by the join button and the close button. For example, true gives "beforeLogin-",
        // so close events read "invited-beforeLogin-".
        return (mBeforeLogin ? "before" : "after") + "Login-";
    }

    /**
     * ログイン前の参加処理
     */
    private void participateBeforeLogin() {
        // No request is made on this path, and this dialog is not closed. The map travels to
        // profile entry instead.
        Intent intent = new Intent(mContext, InputProfileActivity.class);
        intent.putExtra("invitationMap", mInvitationMap);
        mContext.startActivity(intent);
    }

    /**
     * ログイン後の参加処理
     */
    private void participateAfterLogin() {
        // A missing User, or a non-normal, non-Facebook user with an empty UUID, fails before any
        // loader is shown. endProcessingDialog then finds mModalLoader still null.
        User me = User.me();
        if (me == null) {
            failure(null);
            return;
        }
        if (me.isNormalUser()) {
            join(me);
        } else if (me.isFacebookUser()) {
            joinWithFacebook(me);
        } else {
            String uuid = Me.getUuid(mContext);
            if (uuid.isEmpty()) {
                failure(null);
            } else {
                joinWithUuid(uuid);
            }
        }
    }

    /**
     * 処理失敗時の共通処理
     *
     * @param arg
     */
    private void failure(Object arg) {
        // Hiding the loader first lets this method serve both request errors and the early exits.
        // A non-null arg goes to ToastOnError; null shows invitation_failure_processing. It ends
        // with closeDialog rather than doClose, so no cancel dialog follows a failure.
        endProcessingDialog();
        if (arg != null) {
            ToastOnError.show(mContext, arg);
        } else {
            Toast.makeText(mContext, R.string.invitation_failure_processing, Toast.LENGTH_SHORT).show();
        }
        closeDialog();
    }

    /**
     * Facebookユーザーとしての参加処理
     *
     * @param me
     */
    private void joinWithFacebook(User me) {
        startProcessingDialog();
        // All three join paths share the same listener shape: success goes to afterJoin, error to
        // failure with the error's arg.
        Auth.loginByFacebook(
                mContext,
                getFacebookLoginParams(me),
                new WNEventListener(mContext, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object object) {
                        afterJoin(object);
                    }

                    @Override
                    public void onError(String message, Object arg) {
                        failure(arg);
                    }
                })
        );
    }

    /**
     * Facebookユーザー用のログインパラメータの設定
     *
     * @param me
     * @return
     */
    private Map<String, String> getFacebookLoginParams(User me) {
        Map<String, String> params = getCommonLoginParams();
        params.put("accessToken", me.facebook_access_token);
        // Removes every "--fb--" marker from the stored login, so "--fb--12345" is sent as
        // "12345".
        params.put("facebookUserId", me.user_login_fb.replace("--fb--", ""));
        return params;
    }

    /**
     * UUIDユーザーとしての参加処理
     *
     * @param uuid
     */
    private void joinWithUuid(String uuid) {
        startProcessingDialog();
        Auth.loginWithUuid(
                mContext,
                getUuidLoginParams(uuid),
                new WNEventListener(mContext, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object object) {
                        afterJoin(object);
                    }

                    @Override
                    public void onError(String message, Object arg) {
                        failure(arg);
                    }
                })
        );
    }

    /**
     * UUIDユーザー用のログインパラメータの設定
     *
     * @param uuid
     * @return
     */
    private Map<String, String> getUuidLoginParams(String uuid) {
        Map<String, String> params = getCommonLoginParams();
        // The UUID is added on top of the common keys and is the only credential sent on this
        // path.
        params.put("uuid", uuid);
        return params;
    }

    /**
     * 通常ユーザーとしての参加処理
     *
     * @param me
     */
    private void join(User me) {
        startProcessingDialog();
        Auth.login(
                mContext,
                getLoginParams(me),
                new WNEventListener(mContext, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object object) {
                        afterJoin(object);
                    }
                    @Override
                    public void onError(String message, Object arg) {
                        failure(arg);
                    }
                })
        );
    }

    /**
     * 通常ユーザー用のログインパラメータの設定
     *
     * @param me
     * @return
     */
    private Map<String, String> getLoginParams(User me) {
        Map<String, String> params = getCommonLoginParams();
        // Sends the stored id and password under "id" and "pw", alongside the common keys.
        params.put("id", me.user_login_id);
        params.put("pw", me.user_login_pw);
        return params;
    }

    /**
     * ログインパラメータの共通項目の設定
     *
     * @return
     */
    private Map<String, String> getCommonLoginParams() {
        // A new map per call, so keys from an earlier attempt are never carried into the next one.
        Map<String, String> params = new HashMap<String, String>();

        // 保存済みの家族IDがあれば送信する
        String familyId = WNSharedPreferences.INSTANCE.getString(mContext, "familyId", "");
        if (StringUtils.isNotEmpty(familyId)) {
            params.put("familyId", familyId);
        }

        String invHash = mInvitationMap.get("invHash");
        // Checked only for null, so an empty hash is still sent as invitation_hash.
        if (invHash != null) {
            params.put("invitation_hash", invHash);
        }

        return params;
    }

    /**
     * 参加処理終了時の処理
     *
     * @param object
     */
    private void afterJoin(Object object) {
        try {
            endProcessingDialog();

            // Requires a data object in the success response. If it is missing, getJSONObject
            // throws and the catch turns it into a generic failure.
            JSONObject data = ((JSONObject)object).getJSONObject("data");
            closeDialog();
            // Only key presence is tested, so isAlreadyJoined with any value, even false, selects
            // the already-joined dialog. It also wins over isProhibitedJoin when both appear.
            if (data.has("isAlreadyJoined")) {
                // 既に参加済みの場合
                new InvitationAlreadyJoinedDialog(mContext).show();
            } else if (data.has("isProhibitedJoin")) {
                // 参加してはいけない家族の場合
                Intent intent = new Intent(mContext, ProhibitedInvitationActivity.class);
                intent.putExtra("invitationMap", mInvitationMap);
                mContext.startActivity(intent);
            } else {
                // 結果表示ダイアログを表示
                callRefreshFamilyPost();
                new InvitationResultDialog(mContext, mInvitationMap).show();
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
            failure(null);
        }
    }

    /**
     * Does nothing here. It has an effect only when a subclass overrides it.
     */
    protected void callRefreshFamilyPost() {
        // override is needed.
    }

    /**
     * ローディング表示の開始
     */
    private void startProcessingDialog() {
        // Each request creates a new loader and replaces the reference, so endProcessingDialog
        // hides only the latest one.
        mModalLoader = new WNModalLoader(mContext);
        mModalLoader.show();
    }

    /**
     * ローディング表示の終了
     */
    private void endProcessingDialog() {
        // ローディング未開始のまま失敗した場合もある
        if (mModalLoader != null) {
            mModalLoader.hide();
        }
    }

    @Override
    protected String getCloseButtonEventPrefix() {
        // Gives, for example, "invited-beforeLogin-", matching the join button's prefix.
        return "invited-" + getInvitationFirstEventPrefix();
    }

    @Override
    protected void doClose() {
        // Does not call super.doClose. Closing is turned into a confirmation step, because
        // InvitationCancelDialog can reopen a fresh InvitationFirstDialog.
        closeDialog();
        new InvitationCancelDialog(mContext, mInvitationMap, mBeforeLogin).show();
    }
}
