/*
 * Grid cell for picking photos: it inflates a thumbnail button and a zoom button, keeps its own
 * selected flag, and reports each thumbnail tap to the hosting SelectPhotoActivity. Tapping zoom
 * instead opens PhotoViewerActivity on the one image id held in the zoom button's tag, with
 * downloads disabled. The context must be a SelectPhotoActivity for taps to be reported.
 */
package jp.sydatro.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.activity.post.SelectPhotoActivity;

/**
 * 写真を選択時に使うレイアウトです
 * SelectPhotoActivityからしか使わないので独自レイアウトにしている部分があります
 */
public class SelectPhotoGridItemView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = SelectPhotoGridItemView.class.getSimpleName();

    private ImageButton mThumbImageButton;
    private ImageButton mZoomButton;

    private Context mContext;

    /**
     * Public field that callers read; setSelected changes it together with the thumbnail button's
     * selected state so the two stay in step.
     */
    public boolean isSelected = false;
    public long id;

    public SelectPhotoGridItemView(Context context) {

        super(context);

        mContext = context;

        // Create from layout
        LayoutInflater.from(context).inflate(R.layout.grid_item_select_photo, this);

        mThumbImageButton = findViewById(R.id.thumbImageButton);
        mZoomButton = findViewById(R.id.zoomButton);

        // SelectPhotoActivityからしか使わないので、常に表示する
        mZoomButton.setVisibility(View.VISIBLE);
        findViewById(R.id.zoomImage).setVisibility(View.VISIBLE);

        // Set click listener
        setOnClickListener();
    }

    @Override
    public void setSelected(boolean isSelected) {

        this.isSelected = isSelected;
        mThumbImageButton.setSelected(isSelected);
    }

    /**
     * 選択されたときにimageviewのsrcを切り替えて番号を入れるためのメソッドです
     * @param order 選択順の番号（1〜10）
     */
    public void setSelectedImage(int order) {

        // Only orders 1 to 10 map to a numbered drawable, e.g. order 3 picks
        // selector_button_photo_countable_selected3; any other value leaves the current image as
        // it is.
        if (order > 0 && order <= 10) {
            mThumbImageButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), getResources().getIdentifier("selector_button_photo_countable_selected" + String.valueOf(order), "drawable" , mContext.getPackageName()), null));
        }
    }

    public void clear() {
        setSelected(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec too, so the cell is always measured square, as
        // tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    protected void setOnClickListener() {

        mThumbImageButton.setOnClickListener(this);
        mZoomButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.zoomButton) {

            Intent intent = new Intent(mContext, PhotoViewerActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("disableDownload", true);
            // The zoom button's tag must hold a Long image id, or this cast fails; the id is
            // wrapped in a one-element array because the viewer takes an id array and is opened at
            // position 0.
            long[] id = {(Long) v.getTag()};
            intent.putExtra("originalImageIds", id);
            mContext.startActivity(intent);

        } else {

            // Toggles first and then notifies the activity, so the activity already sees the new
            // value in isSelected.
            setSelected(!isSelected);
            ((SelectPhotoActivity) mContext).onChangeItemSelection(this);
        }
    }
}
