/*
 * Fetches invitation texts from the server and lets the user send them by mail, by LINE or, if
 * allowed, by copying to the clipboard. openInvite sends the "invitationFriendMailText" request;
 * its success callback reads two texts from the response and hands them to showSelector, which
 * builds a choice dialog and gives the texts to a MyDialogListener. The list order fixes the
 * indices onClick acts on. categoryName and selectedFriendLabel are the category and label of
 * every tracking event sent here, so set them before openInvite. Each path that launches an app or
 * copies the text then posts FinishInvitation on the event bus.
 */
package jp.sydatro.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInvitation {
    private final static String TAG = FriendInvitation.class.getSimpleName();
    private Activity mActivity;
    /**
     * Label of every tracking event sent from this class; it is read when the event is sent, so a
     * later change affects later events.
     */
    private String selectedFriendLabel = "";
    private String categoryName = "";   // トラッキング用のカテゴリ名
    /**
     * True adds a third "copy" entry to the dialog. It is read when the response arrives, and a
     * null value would fail on unboxing in showSelector.
     */
    private Boolean isAvailableCopy = true; //コピーの可、不可を返す

    public FriendInvitation(Activity activity) {
        this.mActivity = activity;
    }

    public void setSelectedFriendLabel(String lable) {
        this.selectedFriendLabel = lable;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setIsAvailableCopy(Boolean isAvailable) {
        isAvailableCopy = isAvailable;
    }

    public void openInvite() {
        // Tracked before the request, so the event is sent even if the request later fails.
        WNTracker.sendRawEvent(categoryName, "openWayToSend", selectedFriendLabel);
        Map<String, String> querys = new HashMap();
        // WNEventListener calls onSuccess for a JSON response whose status is missing, "1" or
        // "true", and for any non-JSON response including null; other statuses go to onError,
        // which is empty here.
        SydatroNetworkRequest.getInstance().get(mActivity, "invitationFriendMailText", querys, new WNEventListener(mActivity, new WNEventListenerInterface() {
            public void onSuccess(Object object) {
                // A null response reaches onSuccess directly through WNEventListener, so it is
                // handled here with an alert and no dialog.
                if (object == null) {
                    WNAlertDialog.show(mActivity, "", "招待URLの取得に失敗しました。");
                    return;
                }
                try {
                    // Expects {"data":{"invite_mail_text":...,"invite_mail_text_sms":...}}; a
                    // missing key throws JSONException, which is only logged, so no dialog
                    // appears.
                    JSONObject data = ((JSONObject) object).getJSONObject("data");
                    String invite_mail_text = data.getString("invite_mail_text");
                    String invite_mail_text_sms = data.getString("invite_mail_text_sms");
                    showSelector(invite_mail_text, invite_mail_text_sms);

                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
            }

            public void onError(String mode, Object object) {
            }
        }));
    }

    /**
     * The item order must match MyDialogListener.onClick: index 0 is mail, 1 is LINE and 2 is
     * copy.
     */
    public void showSelector(String invite_mail_text, String invite_mail_text_sms) {
        String[] myList;

        // For example, with isAvailableCopy false the array has two items, so index 2 is never
        // delivered.
        if (this.isAvailableCopy) myList = new String[3];
        else myList = new String[2];

        myList[0] = mActivity.getString(R.string.mail_invitation);
        myList[1] = mActivity.getString(R.string.line_invitation);

        if (this.isAvailableCopy)
            myList[2] = mActivity.getString(R.string.copy_to_clipboard);

        MyDialogListener listener = new MyDialogListener();
        listener.setMailText(invite_mail_text, invite_mail_text_sms);
        AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(mActivity);
        myDialogBuilder
                .setTitle("選択してください")
                .setItems(myList, listener)
                .setCancelable(true);

        AlertDialog myAlertDialog = myDialogBuilder.create();
        // The response can arrive after the user has left, and a dialog shown on a finishing
        // activity has no window to attach to.
        if (!mActivity.isFinishing()) {
            myAlertDialog.show();
        }
    }

    /**
     * Inner class, so it reads the outer categoryName and selectedFriendLabel at click time;
     * setMailText must run before the dialog is shown.
     */
    public class MyDialogListener implements DialogInterface.OnClickListener {
        String mMailText;
        String mSmsText;

        public void setMailText(String message, String sms) {
            mMailText = message;
            mSmsText = sms;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Intent intent = new Intent();
            // ACTION_SENDTO with a bare "mailto:" offers only mail apps. If none exists,
            // startActivity throws, the alert is shown and FinishInvitation is not posted, because
            // the post comes after startActivity.
            if (which == 0) {
                WNTracker.sendRawEvent(categoryName, "openMailer", selectedFriendLabel);
                try {
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.invitation_friend_mail_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, mMailText + mActivity.getString(R.string.invitation_mail_signature));
                    mActivity.startActivity(intent);
                    EventBusHolder.get().post(new FinishInvitation());
                } catch (Exception e) {
                    WNAlertDialog.show(mActivity, "エラー", "メールアプリが見つかりません");
                }
            } else if (which == 1) {
                WNTracker.sendRawEvent(categoryName, "openLine", selectedFriendLabel);
                try {
                    intent.setAction(Intent.ACTION_VIEW);
                    // LINE gets the shorter SMS text, URL-encoded as UTF-8 into the path; a
                    // missing LINE app throws from startActivity and takes the catch.
                    intent.setData(Uri.parse("line://msg/text/" + URLEncoder.encode(mSmsText, "utf-8")));
                    mActivity.startActivity(intent);
                    EventBusHolder.get().post(new FinishInvitation());
                } catch (Exception e) {
                    ExceptionReport.log(e);
                    WNAlertDialog.show(mActivity, "エラー", "LINEが見つかりません");
                }

            } else if (which == 2) {

                WNTracker.sendRawEvent(categoryName, "copyInvitationURL", selectedFriendLabel);

                // Below API 11 the older text ClipboardManager is used. Only the newer branch
                // shows the confirmation alert.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(mSmsText);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("clip_text", mSmsText);
                    clipboard.setPrimaryClip(clip);
                    WNAlertDialog.show(mActivity, "招待内容をコピーしました", "普段お使いのメール本文などに内容を貼り付けて、ご友人に送りましょう");
                }

                // Posted after either clipboard branch.
                EventBusHolder.get().post(new FinishInvitation());

            }
        }
    }

    // 招待処理の完了を通知するイベント
    public class FinishInvitation {
    }

}
