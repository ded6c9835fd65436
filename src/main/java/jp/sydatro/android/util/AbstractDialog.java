/*
 * Base for dialogs drawn inside the activity window: it inflates a common frame layout and adds it
 * to the activity's content view. show builds the frame and lets hook methods decide on close
 * button, default text, padding and margin. It then calls the subclass's setDialogView to fill the
 * frame, removes any earlier frame and attaches the new one. closeDialog detaches the frame and
 * runs the optional callback.
 */
package jp.sydatro.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.lib.WNSimpleListener;

public abstract class AbstractDialog {
    protected Context mContext;
    private ViewGroup mBase;
    private WNSimpleListener mCallback;

    protected View mDialog;
    private static final int DIALOG_PADDING = 16;

    public AbstractDialog(Context ctx) {
        mContext = ctx;
        // The context must be an Activity, or this cast throws.
        mBase = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
    }

    public AbstractDialog setCallback(WNSimpleListener callback) {
        mCallback = callback;
        return this;
    }

    public void show() {
        // The new view is not attached yet when earlier frames are removed below, so the sweep
        // does not remove it.
        createDialogView();

        // 既にダイアログが出ていたらちゃんと消す
        removeOtherDialog();

        mBase.addView(mDialog);
    }

    private void createDialogView() {
        mDialog = LayoutInflater.from(mContext).inflate(R.layout.view_abstract_dialog, null);

        if (hasCloseButton()) {
            setCloseButton();
        }

        if (!hasDefaultText()) {
            mDialog.findViewById(R.id.abstractDialogText).setVisibility(View.GONE);
        }

        if (hasPadding()) {
            // The 16 dp inset is converted to pixels for the device density and applied to both
            // the base and its parent.
            int px = WNCommonUtil.convertDpToPixel((Activity)mContext, DIALOG_PADDING);
            mDialog.findViewById(R.id.abstractDialogBase).setPadding(px, px, px, px);
            mDialog.findViewById(R.id.abstractDialogBaseParent).setPadding(px, px, px, px);
        }

        if (hasMargin()) {
            int px = WNCommonUtil.convertDpToPixel((Activity)mContext, DIALOG_PADDING);
            setMargin(mDialog.findViewById(R.id.abstractDialogBase), px);
        }

        setDialogView();
    }

    private void removeOtherDialog() {
        // Walks backwards so that removing a child does not shift the indexes still to be checked.
        // Frames removed here do not run their callbacks.
        for (int i = mBase.getChildCount() - 1; i >= 0; i--) {
            if (mBase.getChildAt(i).getId() == R.id.abstractDialogBackground) {
                mBase.removeViewAt(i);
            }
        }
    }

    protected boolean hasCloseButton() {
        return true;
    }

    protected boolean hasDefaultText() {
        return true;
    }

    protected boolean hasPadding() {
        return true;
    }

    protected boolean hasMargin() {
        return false;
    }

    private void setCloseButton() {
        View closeBtn = mDialog.findViewById(R.id.abstractDialogCloseButton);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            protected String getEventPrefix() {
                return getCloseButtonEventPrefix();
            }

            @Override
            protected void onClickView(View v) {
                doClose();
            }

        });
    }

    protected void doClose() {
        closeDialog();
    }

    protected abstract void setDialogView();

    protected final void closeDialog() {
        mBase.removeView(mDialog);
        if (mCallback != null) {
            mCallback.exec();
        }
    }

    protected abstract String getCloseButtonEventPrefix();

    /**
     * With a non-null root, LayoutInflater attaches the layout to abstractDialogBase and returns
     * that base group, not the root of the inflated layout.
     */
    protected final View inflateViewOnBase(View dialog, int viewId) {
        return LayoutInflater.from(mContext).inflate(viewId, (ViewGroup) dialog.findViewById(R.id.abstractDialogBase));
    }

    private void setMargin(View view, int px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The cast requires the base's layout params to be margin params.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        marginParams.setMargins(px, px, px, px);
        view.setLayoutParams(marginParams);
    }
}
