/*
 * Shows one square thumbnail in the movie selection grid. When the thumbnail is tapped, the item's
 * id and duration go to the hosting SelectMovieActivity. The caller sets id and duration, and the
 * context given to the constructor must be that activity.
 */
package jp.sydatro.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.SelectMovieActivity;
import jp.sydatro.android.lib.WNImageView;

public class SelectMovieGridItemView extends FrameLayout implements View.OnClickListener {
    private final static String TAG = SelectMovieGridItemView.class.getSimpleName();

    /**
     * Kept for onClick, which casts it to SelectMovieActivity; any other context fails with a
     * ClassCastException.
     */
    private Context mContext;

    private WNImageView mThumbImageView;

    /**
     * Passed back unchanged, with duration, on click.
     */
    public long id;

    public int duration;

    public boolean isSelected = false;

    public SelectMovieGridItemView(Context context) {
        super(context);

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.grid_item_select_movie, this);

        mThumbImageView = (WNImageView) this.findViewById(R.id.thumbImageView);

        setOnClickListener();
    }

    /**
     * リスナーをセット
     */
    protected void setOnClickListener() {
        // Only the thumbnail view receives clicks; the frame itself has no listener.
        mThumbImageView.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sizes, so the item's height matches its width and grid
        // cells stay square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        ((SelectMovieActivity) mContext).onSelectItem(id,duration);
    }
}
