/*
 * Base dialog that asks the user to edit their profile. getDialog picks the incomplete or invalid
 * subclass from a status string. Each subclass supplies its layout id, tracker type and status
 * string. setDialogView inflates that layout and wires its button, which tracks the tap, opens
 * ConfigEditProfileActivity with the status as the "from_prompt_dialog" extra, and closes the
 * dialog. doClose reports the close to NewsTracker before handing off to AbstractDialog.
 */
package jp.sydatro.android.util.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.config.ConfigEditProfileActivity;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.util.AbstractDialog;

public abstract class NewsProfilePromptDialog extends AbstractDialog {
    //--------------------------------------
    // コンストラクタ
    //--------------------------------------
    NewsProfilePromptDialog(final Context context) {
        super(context);
    }

    //--------------------------------------
    // 公開メソッド
    //--------------------------------------
    public static NewsProfilePromptDialog getDialog(final Context context, final String status) {
        // Only the exact string "incomplete" selects the incomplete dialog; every other value, an
        // empty string included, yields the invalid dialog.
        return NewsProfileCondition.PROFILE_INCOMPLETE.equals(status)
                ? new NewsProfilePromptIncompleteDialog(context)
                : new NewsProfilePromptInvalidDialog(context);
    }

    @Override
    protected void setDialogView() {
        final View promptView = inflateViewOnBase(mDialog, getLayoutId());
        final View button = promptView.findViewById(R.id.news_profile_prompt_button);
        button.setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            public void onClickView(final View view) {
                // Tracks the tap before starting the editor, using the subclass's type, so the
                // event matches the dialog variant shown.
                NewsTracker.INSTANCE.trackTapProfilePromptButton(NewsProfilePromptDialog.this.getType());
                final Intent intent = new Intent(NewsProfilePromptDialog.this.mContext, ConfigEditProfileActivity.class);
                // The editor receives the subclass's status string, so it can tell which prompt
                // opened it.
                intent.putExtra("from_prompt_dialog", NewsProfilePromptDialog.this.getStatus());
                NewsProfilePromptDialog.this.mContext.startActivity(intent);
                NewsProfilePromptDialog.this.closeDialog();
            }
        });
    }

    /**
     * Public entry to doClose, so closing through here also sends the close tracking event.
     */
    public void close() {
        doClose();
    }

    //--------------------------------------
    // 内部メソッド
    //--------------------------------------
    @Override
    protected boolean hasDefaultText() {
        return false;
    }

    @Override
    protected void doClose() {
        NewsTracker.INSTANCE.trackCloseProfilePromptDialog(getType());
        super.doClose();
    }

    protected abstract int getLayoutId();

    protected abstract int getType();

    protected abstract String getStatus();

}
