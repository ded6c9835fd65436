/*
 * A popup card for one family member, added over the activity's content view, that shows the
 * person and a set of action buttons chosen by the person's kind and relationship. Each handled
 * tap removes the popup from the content view first, then opens profile editing, child sharing,
 * child creation or the invitation flow. Inviting fetches the invitation texts from the server and
 * offers mail, LINE or clipboard in a dialog. mIsInviting tracks whether that flow is still open,
 * and callers can read it through isInviting.
 */
package jp.sydatro.android.view.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.config.ConfigEditProfileActivity;
import jp.sydatro.android.activity.family.ShareChildActivity;
import jp.sydatro.android.activity.health.HealthCreateChildActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Person;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.LocalNotification;
import jp.sydatro.android.util.MailOpener;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.tracker.CoreEventTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonPopup extends LinearLayout implements View.OnClickListener {

    private static final String TAG = PersonPopup.class.getSimpleName();
    /**
     * Relationship id compared against a TmpUser's getRelationshipId to choose the child button
     * set.
     */
    private static final String RELATION_CHILD = "8";

    @InjectView(R.id.popupCloseButton)
    View mCloseButton;

    @InjectView(R.id.person_buttons)
    View mPersonButtons;

    @InjectView(R.id.personInviteButton)
    View mPersonInviteButton;

    @InjectView(R.id.personEditButton)
    View mPersonEditButton;

    @InjectView(R.id.personEditButtonGray)
    View mPersonEditButtonGray;

    @InjectView(R.id.personInviteButtonLong)
    View mPersonInviteButtonLong;

    @InjectView(R.id.personEditButtonLong)
    View mPersonEditButtonLong;

    @InjectView(R.id.personCreateChildButton)
    View mPersonCreateChildButton;

    @InjectView(R.id.personShareChildButton)
    View mPersonShareChildButton;

    private Context mContext;
    private WNSimpleListener mListener;
    private Person mPerson;
    /**
     * Set when openInvite starts. It is cleared on every failure path, when the dialog cannot be
     * shown, or when an item of the selector is chosen.
     */
    private boolean mIsInviting = false;

    public PersonPopup(Context context, Person person, WNSimpleListener listener) {

        super(context);
        this.mContext = context;
        this.mPerson = person;
        this.mListener = listener;

        // The fields must be injected before setOnClickListener and render use them. inflate with
        // this as root returns the popup itself, which becomes the injection source.
        ButterKnife.inject(LayoutInflater.from(context).inflate(R.layout.view_family_popup, this));
        setOnClickListener();
        render();
    }

    public void setOnClickListener() {
        mCloseButton.setOnClickListener(this);
        mPersonInviteButton.setOnClickListener(this);
        mPersonEditButton.setOnClickListener(this);
        mPersonEditButtonGray.setOnClickListener(this);
        mPersonInviteButtonLong.setOnClickListener(this);
        mPersonEditButtonLong.setOnClickListener(this);
        mPersonCreateChildButton.setOnClickListener(this);
        mPersonShareChildButton.setOnClickListener(this);
    }

    public void render() {
        // The embedded card gets a null listener, so a tap on its face area calls no listener.
        PersonView personView = new PersonView(mContext, null);
        personView.render(mPerson);
        ViewGroup popupBase = (ViewGroup) findViewById(R.id.popupBase);
        // Index 0 puts the person card ahead of whatever popupBase already holds from the layout.
        popupBase.addView(personView, 0);

        // Only the buttons set visible below change here. A Person that is neither a User nor a
        // TmpUser keeps every button as the layout defines it.
        if (mPerson instanceof User) {
            // 登録済みユーザは、基本の「プロフィール編集」ボタンがいつでも使える
            mPersonButtons.setVisibility(View.VISIBLE);
            mPersonEditButton.setVisibility(View.VISIBLE);
            // 共有可能な子どもの場合は共有ボタンを表示
            if (isSharableChild((User) mPerson)) {
                mPersonShareChildButton.setVisibility(View.VISIBLE);
            }
        } else if (mPerson instanceof TmpUser) {
            // 仮ユーザは関係毎に表示するボタンが変化する
            if (! RELATION_CHILD.equals(mPerson.getRelationshipId())) {
                // 仮ユーザ・子ども以外の場合は、ロングサイズの招待・編集ボタン
                mPersonInviteButtonLong.setVisibility(View.VISIBLE);
                mPersonEditButtonLong.setVisibility(View.VISIBLE);
            } else {
                // 仮ユーザ・子どもの場合
                // 「子供用アカウントを作成」ボタン、グレーアウトされた「プロフィール編集」ボタン、「家族を招待」ボタンを表示
                mPersonButtons.setVisibility(View.VISIBLE);
                mPersonInviteButton.setVisibility(View.VISIBLE);
                mPersonEditButtonGray.setVisibility(View.VISIBLE);
                // 子ども作成ボタン
                mPersonCreateChildButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 子どもの共有ボタンを表示できるかを返します。
     * 赤ちゃんで、複数の家族に所属し、自分の子どもである場合に利用可能です。
     *
     * @param user 対象ユーザ
     * @return true:利用可能 / false:利用不可
     */
    private boolean isSharableChild(User user) {
        // All three must hold. For example, a baby who is the user's own child is still not
        // sharable while the user belongs to only one family.
        return user.isAkachan() && Family.hasMultiFamily() && user.isOwnChild();
    }

    @Override
    public void onClick(View view) {
        // Each handled button detaches the popup before acting, so it is gone even if the action
        // then fails. Ids not listed here have no effect.
        switch(view.getId()) {
            case R.id.popupCloseButton:
                removeMyself();
                break;
            case R.id.personInviteButtonLong:
            case R.id.personInviteButton:
                removeMyself();
                // An empty or null current family name sends control to the listener's exec
                // instead of opening the invitation selector.
                if (StringUtils.isEmpty(Family.getCurrentFamilyName())) {
                    // 家族名未設定の場合
                    mListener.exec();
                } else {
                    openInvite();
                }
                // Runs after either branch, so the notification swap happens whether or not the
                // selector opened.
                setLocalNotificationIfNeeded();
                break;
            case R.id.personEditButtonLong:
            case R.id.personEditButton:
            case R.id.personEditButtonGray:
                removeMyself();
                openProfile();
                break;
            case R.id.personShareChildButton:
                removeMyself();
                openShareChildActivity();
                break;
            case R.id.personCreateChildButton:
                removeMyself();
                openCreateChild();
                break;
        }
    }

    private void openProfile() {
        Intent intent = new Intent(mContext, ConfigEditProfileActivity.class);
        // The whole person is passed as an extra under the key person.
        intent.putExtra("person", mPerson);
        mContext.startActivity(intent);
    }

    private void openShareChildActivity() {
        WNTracker.sendTapEvent("ShareChildButton");
        Intent intent = new Intent(mContext, ShareChildActivity.class);
        intent.putExtra("userId", mPerson.getUserId());
        intent.putExtra("userName", mPerson.getName());
        mContext.startActivity(intent);
    }

    private void openCreateChild() {
        Intent intent = new Intent(mContext, HealthCreateChildActivity.class);
        intent.putExtra("tmpUser", mPerson);
        mContext.startActivity(intent);
    }

    public void openInvite() {
        // Marked before the request, so isInviting reports true while the server call is pending.
        mIsInviting = true;
        WNTracker.sendRawEvent("Family", "Invitation", "openWayToSend");
        Map<String, String> params = new HashMap<>();
        params.put("tmp_user_id", mPerson.getUserId());
        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        // The invitationMailText request is keyed by the person's id as tmp_user_id. Its result
        // arrives in the callbacks below, after openInvite has returned.
        net.get(mContext, "invitationMailText", params, new WNEventListener(mContext, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                // A null payload counts as failure: the user sees an alert and the flow ends.
                if (object == null) {
                    WNAlertDialog.show(mContext, "", "招待URLの取得に失敗しました。");
                    mIsInviting = false;
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject)object;
                    // Expects a data object holding three strings. Any missing key throws
                    // JSONException, which is logged and ends the flow without a dialog.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String prefix = data.getString("invite_mail_subject_prefix");
                    String inviteMailText = data.getString("invite_mail_text");
                    String inviteMailTextSms = data.getString("invite_mail_text_sms");
                    showSelector(prefix, inviteMailText, inviteMailTextSms);
                } catch (JSONException exception) {
                    ExceptionReport.log(exception);
                    mIsInviting = false;
                }
            }

            @Override
            public void onError(String message, Object object) {
                mIsInviting = false;
            }
        }));
    }

    public void showSelector(String prefix, String inviteMailText, String inviteMailTextSms) {
        // Returns before building anything when there is no context, leaving mIsInviting
        // untouched.
        if (mContext == null) return;
        // Item order here fixes the indexes MyDialogListener switches on: 0 is mail, 1 is LINE and
        // 2 is clipboard.
        CharSequence[] myList = {
                mContext.getString(R.string.mail_invitation),
                mContext.getString(R.string.line_invitation),
                mContext.getString(R.string.copy_to_clipboard)
        };
        MyDialogListener myDialogListener = new MyDialogListener();
        myDialogListener.setMailText(prefix, inviteMailText, inviteMailTextSms);

        AlertDialog.Builder myDialogBuilder;
        AlertDialog myAlertDialog;
        myDialogBuilder = new AlertDialog.Builder(mContext);
        myDialogBuilder.setTitle(mContext.getString(R.string.invitation_message))
                .setItems(myList, myDialogListener)
                .setCancelable(true);

        myAlertDialog = myDialogBuilder.create();

        // The dialog is shown only for an Activity that is not finishing. Otherwise the invitation
        // flow ends here.
        if (mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
            myAlertDialog.show();
        } else {
            mIsInviting = false;
        }
    }

    /**
     * Holds the three invitation texts for the selector and runs the chosen sending route. As an
     * inner class it can clear the popup's mIsInviting and use its context.
     */
    public class MyDialogListener implements DialogInterface.OnClickListener {

        String mMailSubjectPrefix;
        String mMailText;
        String mSmsText;

        public void setMailText(String prefix, String mailText, String smsText) {
            mMailSubjectPrefix = prefix;
            mMailText = mailText;
            mSmsText = smsText;
        }

        public void onClick(DialogInterface dialogInterface, int i) {
            Intent intent = new Intent();
            // Cleared before dispatch, so the flow counts as finished even if the chosen route
            // then fails.
            mIsInviting = false;

            switch(i) {
                case 0:
                    WNTracker.sendRawEvent("Family", "Invitation", "openMailer");
                    // The same request code is used for LINE.
                    MailOpener.exec(mContext,
                        "",
                            mMailSubjectPrefix + mContext.getString(R.string.invitation_mail_subject),
                            mMailText + mContext.getString(R.string.invitation_mail_signature),
                        GlobalVars.ACTIVITY_RESULT_SEND_INVITATION);
                    break;

                case 1:
                    WNTracker.sendRawEvent("Family", "Invitation", "openLine");
                    try {
                        intent.setAction(Intent.ACTION_VIEW);
                        // The mail text is URL-encoded into LINE's text scheme. A missing LINE
                        // app, an encoding failure or a context that is not an Activity all land
                        // in the catch and show an alert.
                        intent.setData(Uri.parse("line://msg/text/" + URLEncoder.encode(mMailText, "utf-8")));
                        ((Activity) mContext).startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SEND_INVITATION);
                    } catch (Exception exception) {
                        ExceptionReport.log(exception);
                        WNAlertDialog.show(mContext, "エラー", "LINEが見つかりません");
                    }
                    break;

                case 2:
                    WNTracker.sendRawEvent("Family", "Invitation", "copyInvitationURL");
                    ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the mail text is copied, without the subject prefix or the signature
                    // that the mail route adds.
                    ClipData clip = ClipData.newPlainText("clip_text", mMailText);
                    cm.setPrimaryClip(clip);
                    WNAlertDialog.show(mContext, "招待内容をコピーしました", "普段お使いのメール本文などに内容を貼り付けて、家族に送りましょう");
                    break;

                default: break;
            }

            // Runs for every index, including any that matches no case.
            CoreEventTracker.trackInvite();
        }
    };

    private void removeMyself() {
        // Requires the context to be an Activity and expects the popup to be a direct child of its
        // android.R.id.content group.
        ViewGroup topLevelViewGroup = (ViewGroup) ((Activity) this.mContext).findViewById(android.R.id.content);
        topLevelViewGroup.removeView(this);

    }

    /**
     * Lets callers tell whether an invitation started here is still in progress.
     */
    public boolean isInviting() {
        return mIsInviting;
    }

    /**
     * 家族がまだいない場合、未招待のローカル通知を取り除き、
     * 招待済み・家族未参加のローカル通知を設定する
     */
    private void setLocalNotificationIfNeeded() {
        if (mContext == null) {
            return;
        }

        // With no active family users yet, the not-invited notification is removed and the
        // invited-but-no-family one is set. With any active user, nothing changes.
        if (Family.getActiveFamilyUsers().size() == 0) {
            Context context = mContext.getApplicationContext();
            LocalNotification.Kind.NotInvited.remove(context);
            LocalNotification.Kind.InvitedButNotHasFamily.set(context);
        }
    }
}
