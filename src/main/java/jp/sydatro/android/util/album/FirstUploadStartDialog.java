/*
 * Opens the first-upload flow for one album. The dialog has no default text and no base close
 * button, so its two inflated buttons are the only exits. The main button starts
 * SelectBucketOnFirstUploadActivity with the album id and then closes. The back button only
 * closes. Both call closeDialog directly, not doClose.
 */
package jp.sydatro.android.util.album;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.album.SelectBucketOnFirstUploadActivity;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.util.AbstractDialog;

// 初投稿開始ダイアログ
public class FirstUploadStartDialog extends AbstractDialog {

    /**
     * Passed through as given under the "albumId" extra, so a null id reaches the activity as a
     * null extra.
     */
    private String mAlbumId;

    public FirstUploadStartDialog(Context context, String albumId) {
        super(context);
        mAlbumId = albumId;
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
    protected String getCloseButtonEventPrefix() {
        return "first-upload-start-";
    }

    @Override
    protected void setDialogView() {
        View view = inflateViewOnBase(mDialog, R.layout.view_component_first_upload_start_dialog);
        View button = view.findViewById(R.id.firstUploadStartDialogButton);
        button.setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            public void onClickView(View view) {
                Intent intent = new Intent(FirstUploadStartDialog.this.mContext, SelectBucketOnFirstUploadActivity.class);
                intent.putExtra("albumId", mAlbumId);
                FirstUploadStartDialog.this.mContext.startActivity(intent);

                // The activity is started before closeDialog, so the bucket screen is launched
                // even though this dialog is dismissed right after.
                FirstUploadStartDialog.this.closeDialog();
            }
        });
        View button2 = view.findViewById(R.id.firstUploadStartDialogBack);
        button2.setOnClickListener(new WNOnClickListener(mContext) {
            @Override
            public void onClickView(View view) {
                FirstUploadStartDialog.this.closeDialog();
            }
        });
    }
}
