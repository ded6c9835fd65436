/*
 * Shows and hides a modal loading dialog with a looping 15-frame animation and a message. Every
 * show overload ends in show(String, boolean), which dismisses any dialog still showing, builds a
 * new WNProgressDialog and then sets whether it can be cancelled. RuntimeExceptions there are
 * swallowed, so a failed show leaves no dialog and raises nothing. hide dismisses and forgets the
 * dialog only when the context is an Activity that is not finishing. showAsDefaultProgressDialog
 * stores a platform ProgressDialog in the same field, so hide dismisses it too.
 */
package jp.sydatro.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import jp.sydatro.android.R;

public class WNModalLoader {

    private static final String TAG = "WNModalLoader";
    /**
     * The single dialog this loader controls; each show replaces it, and hide clears it.
     */
    private Dialog mProgressDialog;
    private Context mContext;

    public WNModalLoader(Context mActivity) {
        this.mContext = mActivity;
    }

    public void show() {
        // The default is the loading message and a cancelable dialog.
        show(true, true);
    }
    
    public void show(boolean isLoading, boolean isCancelable) {
    	// true selects the now_loading string and false selects now_saving.
    	String message = mContext.getString(isLoading ? R.string.now_loading : R.string.now_saving);
        show(message, isCancelable);
    }

    public void show(String message) {
    	show(message, true);
    }
    
    public void show(String message, boolean isCancelable) {
        try {
            // Without a context nothing is shown and mProgressDialog is left unchanged.
            if (this.mContext == null) {
                return;
            }
            
            showAsCustomDialog(message);
            
            // showAsCustomDialog has just assigned mProgressDialog, so this call reaches the new
            // dialog unless construction threw.
            mProgressDialog.setCancelable(isCancelable);
            
        } catch (final RuntimeException e) {
        }
        
    }
    
    public void showAsDefaultProgressDialog(String message) {
    	 mProgressDialog = ProgressDialog.show(this.mContext, "Please wait", message);
    }

    private void showAsCustomDialog(String message) {
        // Dismissing the earlier dialog first keeps at most one dialog from this loader on screen.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new WNProgressDialog(mContext, message);

        mProgressDialog.show();
    }
    
    public void hide() {
        hideDialog();
    }

    private void hideDialog() {
        if (mProgressDialog != null) {
            // With a non-Activity context hide returns early and keeps the reference, so the
            // dialog stays visible.
            if (!(this.mContext instanceof Activity)) {
            	return;
            }
            
            // A finishing Activity also returns early, leaving mProgressDialog set.
            if (((Activity) this.mContext).isFinishing()) {
                return;
            }
            
            // The dismiss is skipped when the dialog has no window, but the reference is cleared
            // either way.
            if(mProgressDialog.getWindow()!=null){
                this.mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
    
    /**
     * Inner, non-static class, so setAnimation reads drawables through the outer loader's
     * mContext.
     */
    private class WNProgressDialog extends Dialog {
        public WNProgressDialog(Context context, String message) {
            super(context, R.style.WNProgressDialog);
            setContentView(R.layout.view_progress_dialog);
            
            // setContentView must run before these findViewById calls, or they find no views.
            setAnimation(findViewById(R.id.loadingImage));
            
            ( (TextView) findViewById(R.id.loadingMessage)).setText(message);
        }

        private void setAnimation(View view) {
            final AnimationDrawable anim = new AnimationDrawable();
            Drawable frame;
            frame = mContext.getResources().getDrawable(R.drawable.img_loading_frame01);
            Drawable frame2 = mContext.getResources().getDrawable(R.drawable.img_loading_frame02);
            Drawable frame3 = mContext.getResources().getDrawable(R.drawable.img_loading_frame03);
            Drawable frame4 = mContext.getResources().getDrawable(R.drawable.img_loading_frame04);
            Drawable frame5 = mContext.getResources().getDrawable(R.drawable.img_loading_frame05);
            Drawable frame6 = mContext.getResources().getDrawable(R.drawable.img_loading_frame06);
            Drawable frame7 = mContext.getResources().getDrawable(R.drawable.img_loading_frame07);
            Drawable frame8 = mContext.getResources().getDrawable(R.drawable.img_loading_frame08);
            Drawable frame9 = mContext.getResources().getDrawable(R.drawable.img_loading_frame09);
            Drawable frame10 = mContext.getResources().getDrawable(R.drawable.img_loading_frame10);
            Drawable frame11 = mContext.getResources().getDrawable(R.drawable.img_loading_frame11);
            Drawable frame12 = mContext.getResources().getDrawable(R.drawable.img_loading_frame12);
            Drawable frame13 = mContext.getResources().getDrawable(R.drawable.img_loading_frame13);
            Drawable frame14 = mContext.getResources().getDrawable(R.drawable.img_loading_frame14);
            Drawable frame15 = mContext.getResources().getDrawable(R.drawable.img_loading_frame15);

            // 15 frames at 100 ms each make one loop last 1.5 seconds.
            anim.addFrame(frame, 100);
            anim.addFrame(frame2, 100);
            anim.addFrame(frame3, 100);
            anim.addFrame(frame4, 100);
            anim.addFrame(frame5, 100);
            anim.addFrame(frame6, 100);
            anim.addFrame(frame7, 100);
            anim.addFrame(frame8, 100);
            anim.addFrame(frame9, 100);
            anim.addFrame(frame10, 100);
            anim.addFrame(frame11, 100);
            anim.addFrame(frame12, 100);
            anim.addFrame(frame13, 100);
            anim.addFrame(frame14, 100);
            anim.addFrame(frame15, 100);

            // Not one-shot, so the animation repeats until the dialog goes away.
            anim.setOneShot(false);
            view.setBackgroundDrawable(anim);

            // anim.start is placed in a RunOnAnotherThread's execute callback rather than called
            // directly; the instance is created and not stored.
            new RunOnAnotherThread() {
                @Override
                public void execute() {
                    anim.start();
                }
            };
        }

    }
}
