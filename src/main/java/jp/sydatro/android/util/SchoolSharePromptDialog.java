/*
 * Shows a school-sharing prompt built from its own layout, with neither the base class's default
 * text nor its close button. Its own close view stores a per-user seen flag and then closes the
 * dialog.
 */
package jp.sydatro.android.util;

import android.content.Context;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.model.User;

/**
 * Prompt dialog for school sharing.
 */
public class SchoolSharePromptDialog extends AbstractDialog {

    public SchoolSharePromptDialog(Context context) {
        super(context);

    }

    @Override
    protected String getCloseButtonEventPrefix() {
        return "scool-share-prompt-";
    }

    @Override
    protected boolean hasDefaultText() {
        return false;
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }

    @Override
    protected void setDialogView() {
        View view = inflateViewOnBase(mDialog, R.layout.view_component_school_share_prompt_dialog);

        view.findViewById(R.id.school_share_prompt_close).setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            public void onClickView(View v) {
                // The flag is written before doClose, so it is already saved when the dialog goes
                // away.
                setFlg();
                doClose();
            }
        });
    }


    // Remembers per user that the prompt has been seen
    private void setFlg() {
        // The key is the fixed prefix followed by the user id, so a user id of 42 gives
        // seenSchoolSharePrompt42, stored with the value 1.
        WNSharedPreferences.INSTANCE.putInt(mContext, "seenSchoolSharePrompt" + User.me().getUserId(), 1);
    }

}
