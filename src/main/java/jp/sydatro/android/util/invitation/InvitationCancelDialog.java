/*
 * Asks whether to abandon an invitation. There is no base close button, so the user must pick one
 * of two buttons inflated onto the base layout. Cancelling only closes this dialog. Not cancelling
 * closes it and opens a new InvitationFirstDialog with the same map and login flag, so the two
 * dialogs alternate until the user joins or cancels.
 */
package jp.sydatro.android.util.invitation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import jp.sydatro.android.R;
import jp.sydatro.android.util.AbstractDialog;

/**
 * 招待参加画面のキャンセルダイアログ
 */
public class InvitationCancelDialog extends AbstractDialog {

    /**
     * Kept only so InvitationFirstDialog can be rebuilt in the same before- or after-login mode.
     * The true initializer is always replaced by the constructor.
     */
    private boolean mBeforeLogin = true;
    private HashMap<String, String> mInvitationMap;

    public InvitationCancelDialog(Context context, HashMap<String, String> invitationMap, boolean beforeLogin) {
        super(context);
        mInvitationMap = invitationMap;
        mBeforeLogin = beforeLogin;
    }

    @Override
    protected void setDialogView() {
        setText();
        setButtons();
    }

    /**
     * テキストの設定
     */
    private void setText() {
        TextView textView = (TextView)mDialog.findViewById(R.id.abstractDialogText);
        textView.setText(mContext.getString(R.string.invitation_cancel_text));
    }

    /**
     * ボタンの設定
     */
    private void setButtons() {
        View layout = inflateViewOnBase(mDialog, R.layout.view_component_invitation_cancel);
        setCancelButton(layout);
        setNotCancelButton(layout);
    }

    /**
     * キャンセルボタンの設定
     *
     * @param layout
     */
    private void setCancelButton(View layout) {
        // Both buttons use InvitationOnClickListener, so their events carry the "invited-" prefix.
        layout.findViewById(R.id.invCancelButton).setOnClickListener(new InvitationOnClickListener(mContext) {
            @Override
            protected void onClickView(View view) {
                InvitationCancelDialog.this.closeDialog();
            }
        });
    }

    /**
     * キャンセルしないボタンの設定
     *
     * @param layout
     */
    private void setNotCancelButton(View layout) {
        layout.findViewById(R.id.invNotCancelButton).setOnClickListener(new InvitationOnClickListener(mContext) {
            @Override
            protected void onClickView(View view) {
                InvitationCancelDialog.this.closeDialog();
                // A fresh InvitationFirstDialog is built from the stored map, so no loader
                // reference from the earlier instance carries over.
                new InvitationFirstDialog(InvitationCancelDialog.this.mContext, mInvitationMap, mBeforeLogin).show();
            }
        });
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }
    @Override
    protected String getCloseButtonEventPrefix() {
        return "invited-cancel-";
    }
}
