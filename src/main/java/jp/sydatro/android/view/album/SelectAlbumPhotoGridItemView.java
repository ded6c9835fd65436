/*
 * A square grid cell that shows one photo thumbnail and toggles its selection when the thumbnail
 * button is tapped. setPhotoId must be called before taps have any effect. Each accepted tap flips
 * the state, mirrors it on the button and reports the photo id and new state to the listener given
 * at construction.
 */
package jp.sydatro.android.view.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.AlbumSelectPhotoInterface;
import jp.sydatro.android.lib.WNImageButton;

import org.apache.commons.lang3.StringUtils;

public class SelectAlbumPhotoGridItemView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = SelectAlbumPhotoGridItemView.class.getSimpleName();
    /**
     * Selection state read by onClick. It stays in step with the thumbnail button only when it is
     * changed through setSelected.
     */
    public boolean isSelected = false;

    private String mPhotoId;
    private WNImageButton mThumbImageButton;
    private AlbumSelectPhotoInterface mListener;

    public SelectAlbumPhotoGridItemView(Context context, AlbumSelectPhotoInterface mListener) {
        super(context);
        this.mListener = mListener;

        LayoutInflater.from(context).inflate(R.layout.grid_item_select_photo, this);
        mThumbImageButton = findViewById(R.id.thumbImageButton);
        setOnClickListener();
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        mThumbImageButton.setSelected(selected);
    }

    public void clear() {
        setSelected(false);
    }

    public void setPhotoId(String photoId) {
        this.mPhotoId = photoId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the cell square: a column 120px wide
        // yields a cell 120px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    protected void setOnClickListener() {
        mThumbImageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a photo id (null or empty) the tap is dropped, so neither the state nor the
        // listener changes.
        if (StringUtils.isEmpty(mPhotoId)) {
            return;
        }
        setSelected(!isSelected);
        if (mListener != null) {
            mListener.onChangeItemSelection(mPhotoId, isSelected, v);
        }
    }
}
