/*
 * Base class for the invitation tutorial prompt. It fills the AbstractDialog base with the
 * tutorial layout. The start button closes the dialog and then runs the subclass's
 * startInviteTutorial, while the cancel button only closes it.
 */
package jp.sydatro.android.util;

import android.content.Context;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNOnClickListener;

public abstract class InvitationTutorialDialog extends AbstractDialog {

    public InvitationTutorialDialog(Context context) {
        super(context);
    }

    @Override
    protected String getCloseButtonEventPrefix(){
        return "tutorial-invitation-";
    }

    @Override
    protected void setDialogView(){
        View view = inflateViewOnBase(mDialog, R.layout.view_component_invitation_tutorial);

        view.findViewById(R.id.ivtTutorialStartButton).setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            protected void onClickView(View v) {
                // Closing comes first, so the tutorial starts with the prompt already dismissed.
                closeDialog();
                startInviteTutorial();
            }
        });
        view.findViewById(R.id.ivtTutorialCancelButton).setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            protected void onClickView(View v) {
                closeDialog();
            }
        });
    }

    @Override
    protected boolean hasDefaultText() {
        return false;
    }

    /**
     * Subclasses supply what happens after the start button; it runs only from that button.
     */
    protected abstract void startInviteTutorial();
}
