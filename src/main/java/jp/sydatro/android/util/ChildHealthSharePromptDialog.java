/*
 * Prompt dialog offering to share a child, built on the common dialog frame with its close button
 * and default text hidden. Each of its two buttons stores a per-user flag in shared preferences
 * and closes the dialog. The share button first opens ShareChildActivity for the user's first own
 * child.
 */
package jp.sydatro.android.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.family.ShareChildActivity;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserProfile;

public class ChildHealthSharePromptDialog extends AbstractDialog {
    public ChildHealthSharePromptDialog(Context ctx) {
        super(ctx);
    }

    @Override
    protected String getCloseButtonEventPrefix() {
        return "child-health-share-";
    }

    @Override
    protected void setDialogView() {
        // dialogView is the base group returned by inflateViewOnBase, so the button lookups search
        // the inflated content inside it.
        View dialogView = inflateViewOnBase(mDialog, R.layout.view_component_child_health_share_prompt_dialog);
        dialogView.findViewById(R.id.child_health_share_button).setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            public void onClickView(View v) {
                Intent intent = new Intent(mContext, ShareChildActivity.class);
                // Assumes at least one own child; an empty list makes get(0) throw.
                User user = User.getOwnChildren().get(0);
                intent.putExtra("userId", user.getUserId());
                intent.putExtra("userName", UserProfile.getUserName(user.getUserId()));

                mContext.startActivity(intent);
                setFlg();
                closeDialog();
            }
        });

        dialogView.findViewById(R.id.child_health_share_back).setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            public void onClickView(View v) {
                setFlg();
                closeDialog();
            }
        });
    }

    private void setFlg() {
        // The key includes the current user's id, so each account on the device keeps its own
        // flag, stored as 1.
        String childHealthSharePromptFlg = "seenChildHealthSharePrompt" + User.me().getUserId();
        WNSharedPreferences.INSTANCE.putInt(mContext, childHealthSharePromptFlg, 1);
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }

    @Override
    protected boolean hasDefaultText() {
        return false;
    }
}
