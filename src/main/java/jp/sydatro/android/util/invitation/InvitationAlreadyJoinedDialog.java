/*
 * Tells the user they have already joined by putting invitation_already_joined_text into the base
 * dialog's abstractDialogText view. InvitationFirstDialog opens it when the join response's data
 * contains isAlreadyJoined.
 */
package jp.sydatro.android.util.invitation;

import android.content.Context;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.util.AbstractDialog;

/**
 * 既に参加済みであることを示すダイアログ
 */
public class InvitationAlreadyJoinedDialog extends AbstractDialog {

    public InvitationAlreadyJoinedDialog(Context context) {
        super(context);
    }

    @Override
    protected String getCloseButtonEventPrefix() {
        return "invited-joined-";
    }

    /**
     * ダイアログのView設定処理
     */
    @Override
    protected void setDialogView() {
        setText();
    }

    /**
     * テキストの設定
     */
    private void setText() {
        // Relies on the base layout providing abstractDialogText. This dialog inflates no layout
        // of its own.
        TextView textView = (TextView)mDialog.findViewById(R.id.abstractDialogText);
        textView.setText(mContext.getString(R.string.invitation_already_joined_text));
    }
}
