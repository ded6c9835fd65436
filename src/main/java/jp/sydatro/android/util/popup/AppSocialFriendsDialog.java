package jp.sydatro.android.util.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNTracker;

public class AppSocialFriendsDialog implements PopupInterface {

    private static int TITLE = R.string.social_friends_dialog_title;
    private static int MESSAGE = R.string.social_friends_dialog_message;
    private static int USER_MESSAGE = R.string.social_friends_dialog_user_message;
    private static int USER_LINK = R.string.social_friends_dialog_user_link;
    private static int POSITIVE_BUTTON = R.string.social_friends_dialog_positive_button;
    private static int NEGATIVE_BUTTON = R.string.social_friends_dialog_negative_button;

    private Context mContext;
    private String mKey;

    public AppSocialFriendsDialog(final Context context, final String key) {
        mContext = context;
        mKey = key;
    }

    @Override
    public void show() {
        if (mContext == null) {
            return;
        }

        // The stored value is compared by calling equals on it, so only the exact string "1"
        // counts as already shown.
        if (Status.getVal(mKey).equals("1")) {
            return;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(TITLE);
        alertDialogBuilder.setMessage(MESSAGE);

        final SocialFriendsListener listener = new SocialFriendsListener();
        alertDialogBuilder.setPositiveButton(POSITIVE_BUTTON, listener);
        alertDialogBuilder.setNegativeButton(NEGATIVE_BUTTON, listener);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Back presses and outside touches do not dismiss the dialog, so one of the two buttons
        // always handles the close and clears the popup flag.
        alertDialog.setCancelable(false);

        // If the context is not a live Activity, nothing is shown and the key stays unset, so a
        // later call tries again.
        if (mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
            alertDialog.show();

            // The key is marked when the dialog is shown, not when a button is tapped, so choosing
            // "later" still prevents it from appearing again.
            Status.setVal(mKey, "1");
            WNTracker.sendScreenView("SocialFriendsDialog");
        }

    }

    @Override
    public void hide() {

    }

    private class SocialFriendsListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {

            // Built for both buttons but only filled in and started by the positive branch.
            final Intent intent = new Intent();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    intent.setAction(Intent.ACTION_VIEW);
                    // The message and link strings are joined and then percent-encoded with
                    // Uri.encode, so spaces and reserved characters survive as one path segment.
                    intent.setData(Uri.parse("line://msg/text/" + Uri.encode(
                            mContext.getString(USER_MESSAGE)
                                    + mContext.getString(USER_LINK))));
                    // Only ActivityNotFoundException is caught, which covers the case where no
                    // installed app handles the line scheme; the popup flag is cleared either way.
                    try {
                        mContext.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        // Error occured.
                        WNAlertDialog.show(mContext, R.string.social_friends_dialog_error_title,
                                R.string.social_friends_dialog_error_message);
                    }

                    PopupController.INSTANCE.setIsPopup(false);
                    WNTracker.sendRawEvent("Popup", "SocialFriendsDialog", "LineButtonTap");
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    PopupController.INSTANCE.setIsPopup(false);
                    WNTracker.sendRawEvent("Popup", "SocialFriendsDialog", "LaterButtonTap");
                    break;
            }

        }

    }

}
