/*
 * Decides when to ask the user for a store review, and shows that request. The state lives in
 * Status under "popup:review2" as a StatusCode name. When that key is empty, the older numeric
 * "popup:review1" value is converted and written back. isReviewDialogShowable checks days and post
 * counts against that state. show skips Reviewed users and records the current post count under
 * "showPopCount", which sets the threshold for the next EveryCount check. The two buttons store
 * Reviewed or EveryCount and clear PopupController's popup flag.
 */
package jp.sydatro.android.util.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNTracker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class AppReviewDialog implements PopupInterface {

    // ステータス
    private static final int STATUS_INITIAL = 0;
    /**
     * Older numeric status values at or above this count as already reviewed during conversion.
     */
    private static final int STATUS_LIMIT = 4;

    private static final int MESSAGE = R.string.app_review_dialog_message;
    private static final int TITLE = R.string.app_review_dialog_title;
    private static final int POSITIVE_BUTTON = R.string.app_review_dialog_positive_button;
    private static final int NEGATIVE_BUTTON = R.string.app_review_dialog_negative_button;

    private static final String SHOW_POP_COUNT_KEY = "showPopCount";

    /**
     * レビューポップアップを新たに表示の条件 1）投稿数 2）時間(インストールからどの程度経過しているか)
     */
    private static final int REVIEW_SHOW_MINIMUM_POST_COUNT = 10;

    // Status
    enum StatusCode {
        First,
        EveryCount,
        Reviewed;

        @Nullable
        public static StatusCode from(final String name) {
            // A name that matches no constant yields null, which show treats as not Reviewed and
            // checkReviewDialogCondition treats as not showable.
            if (name.equals(First.name())) {
                return First;
            } else if (name.equals(EveryCount.name())) {
                return EveryCount;
            } else if (name.equals(Reviewed.name())) {
                return Reviewed;
            }
            return null;
        }
    }

    private static final int REVIEW_SHOW_EVERY_TIME_POST_COUNT = 20;
    private static final int REVIEW_SHOW_FIRST_TIME_POST_COUNT = 3;

    /**
     * Post count passed in by the caller; show stores it as the reference point for the next
     * EveryCount threshold.
     */
    private int mNumPosts;

    private Context mContext;

    public AppReviewDialog(final Context context, final int nPosts) {
        mContext = context;
        mNumPosts = nPosts;
    }

    @Override
    public void show() {
        if (mContext == null) {
            return;
        }

        final StatusCode status = getStatus();

        // Only Reviewed stops the dialog here; First, EveryCount and an unrecognized (null) status
        // all proceed.
        if (status == StatusCode.Reviewed) {
            return;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setTitle(TITLE);
        alertDialogBuilder.setMessage(MESSAGE);

        final AppReviewListener listener = new AppReviewListener();
        alertDialogBuilder.setPositiveButton(POSITIVE_BUTTON, listener);
        alertDialogBuilder.setNegativeButton(NEGATIVE_BUTTON, listener);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Back presses and outside touches do not dismiss the dialog, so every close goes through
        // one of the two buttons, both of which clear the popup flag.
        alertDialog.setCancelable(false);

        // The dialog is shown, and showPopCount recorded, only for an Activity that is not
        // finishing; any other context leaves the stored state untouched.
        if (mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
            alertDialog.show();

            Status.setVal(SHOW_POP_COUNT_KEY, String.valueOf(mNumPosts));
            WNTracker.sendScreenView("ReviewDialog");
        }
    }

    @Override
    public void hide() {

    }

    private class AppReviewListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        // The market: URI opens the app's store page. Any exception shows an error
                        // dialog instead, but the status below is still set to Reviewed.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GlobalVars.packageName)));
                    } catch (final Exception e) {
                        // Error occured.
                        WNAlertDialog.show(mContext, R.string.app_review_dialog_error_title,
                                R.string.app_review_dialog_error_message);
                    }
                    Status.setVal("popup:review2", StatusCode.Reviewed.name());
                    PopupController.INSTANCE.setIsPopup(false);
                    WNTracker.sendRawEvent("Popup", "ReviewDialog", "ReviewButtonTap");
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // "Later" moves the user to EveryCount, so later checks follow the 20-post
                    // schedule rather than the first-time rule.
                    Status.setVal("popup:review2", StatusCode.EveryCount.name());
                    PopupController.INSTANCE.setIsPopup(false);
                    WNTracker.sendRawEvent("Popup", "ReviewDialog", "LaterButtonTap");
                    break;
            }
        }
    }


    private static StatusCode convertToV2Status() {
        final int oldValue = getOldStatus();

        StatusCode result;

        // An old value of 4 or more becomes Reviewed, 0 becomes First, and everything else,
        // including 1 to 3 and negative numbers, becomes EveryCount. The result is written to
        // "popup:review2", so conversion runs only while that key is empty.
        if (oldValue >= STATUS_LIMIT) {
            result = StatusCode.Reviewed;
        } else if (oldValue == STATUS_INITIAL) {
            result = StatusCode.First;
        } else {
            result = StatusCode.EveryCount;
        }

        Status.setVal("popup:review2", result.name());
        return result;
    }

    /**
     * Calling this can write to Status, because reading the state converts an empty
     * "popup:review2".
     */
    public static boolean isReviewDialogShowable(final int nDays, final int nPosts) {
        return checkReviewDialogCondition(nDays, nPosts);
    }

    private static int getOldStatus() {
        final String status = Status.getVal("popup:review1");
        if (StringUtils.isNotEmpty(status) && NumberUtils.isNumber(status)) {
            return Integer.parseInt(status);
        } else {
            // A missing or non-numeric old value is treated like a fresh install.
            return STATUS_INITIAL;
        }
    }

    @Nullable
    private static StatusCode getStatus() {
        final StatusCode status;
        final String newStatus = Status.getVal("popup:review2");
        if (StringUtils.isEmpty(newStatus)) {
            // Convert status
            status = convertToV2Status();
        } else {
            status = StatusCode.from(newStatus);
        }

        return status;
    }

    private static boolean checkReviewDialogCondition(final int nDays, final int nPosts) {
        final StatusCode status = getStatus();
        // First review dialog show
        if (status == StatusCode.First) {
            // First-time rule: at least 2 days and at least 3 posts, so nDays 2 with nPosts 3
            // passes.
            return !(nDays < 2 || nPosts < REVIEW_SHOW_FIRST_TIME_POST_COUNT);
        }

        if (status == StatusCode.EveryCount) {
            // EveryCount rule: nDays must be at least REVIEW_SHOW_MINIMUM_POST_COUNT (10), and
            // nPosts must reach the threshold derived from the last shown post count.
            return !(nDays < REVIEW_SHOW_MINIMUM_POST_COUNT || !canShowReviewPopBy(nPosts));
        }

        return false;
    }

    /**
     * 投稿数からレビューポップが表示できるかどうかのステータスを返却する。一足先に、直近に表示したポップアップの投稿数が
     * 次のポップアップを出す投稿数に到達しているかを確認し、
     *
     * @param count 最新の投稿数
     * @return レビューポップが表示するについてのボーダーに投稿数が達しているかどうかを返却する
     */
    private static boolean canShowReviewPopBy(final int count) {
        // レビューポップを直近に出したときの投稿数
        final String beforePopCountStr = Status.getVal(SHOW_POP_COUNT_KEY);
        // The threshold rounds the last shown count down to a multiple of 20, adds 20, then adds
        // 10. A last count of 35 gives 20 + 20 + 10 = 50, a count of 40 gives 70, and a count of 0
        // gives 30.
        final int beforePopCount;
        if (!NumberUtils.isNumber(beforePopCountStr)) {
            // A missing or non-numeric showPopCount counts as 0, giving a threshold of 30 posts.
            beforePopCount = 0;
        } else {
            beforePopCount = Integer.parseInt(beforePopCountStr);
        }

        // 次のレビューポップを表示する投稿数のボーダー
        final int nextCount = getNextShowCount(beforePopCount);
        // 今回のポップタイミングがポップすべきタイミングかどうかを投稿数から判断
        return count >= nextCount;
    }

    /**
     * レビューポップの表示が複数回目のときに、次回表示するのが何回目の投稿かを返却するメソッド。過去回数の投稿数を元に、
     * 次の表示タイミングが投稿から数えて何回目にあたるのを割り出して返却する。
     *
     * @param count 過去の表示時における投稿数
     * @return 次回のポップアップを出す投稿数をしきい値として返却する
     */
    private static int getNextShowCount(final int count) {
        // 直近のポップの表示時における投稿数とXスパンの間隔から、次のポップアップを出す投稿数の基準点を求める
        final int nextShowCounter = count - count % REVIEW_SHOW_EVERY_TIME_POST_COUNT + REVIEW_SHOW_EVERY_TIME_POST_COUNT;
        // 最初に出す最低回数から、求めた表示回数基準点を加算することで、次のポップで参照する投稿数を求められる
        return REVIEW_SHOW_MINIMUM_POST_COUNT + nextShowCounter;
    }
}
