/*
 * Shows the dialog that ends a first upload, with no default text. Its one button goes through
 * doClose, which adds one to the FirstUpload count before the base close runs.
 */
package jp.sydatro.android.util.album;

import android.content.Context;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.util.AbstractDialog;
import jp.sydatro.android.util.FirstUpload;

// 投稿完了ダイアログ
public class FirstUploadEndDialog extends AbstractDialog {

    public FirstUploadEndDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean hasDefaultText() {
        return false;
    }

    @Override
    protected String getCloseButtonEventPrefix() {
        return "first-upload-end-";
    }

    @Override
    protected void setDialogView() {
        View view = inflateViewOnBase(mDialog, R.layout.view_component_first_upload_end_dialog);
        View button = view.findViewById(R.id.firstUploadEndDialogButton);
        button.setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            public void onClickView(View view) {
                FirstUploadEndDialog.this.doClose();
            }
        });
    }

    @Override
    protected void doClose() {
        // The count is added before super.doClose, so a button press records 1 even though the
        // dialog is gone right after.
        FirstUpload.addCountSum(mContext, 1);
        super.doClose();
    }
}
