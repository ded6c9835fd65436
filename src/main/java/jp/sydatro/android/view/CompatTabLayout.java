/*
 * Relays the tab strip's scroll to one listener: onScrollChanged passes the view and its new and
 * old offsets on to whatever was last set through setOnScrollChangeListenerCompat.
 */
package jp.sydatro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose horizontal scroll can be listened to below API 23 (View.setOnScrollChangeListener
 * exists only from API 23), as CompatHorizontalScrollView does for HorizontalScrollView.
 */
public class CompatTabLayout extends TabLayout {

    public interface OnScrollChangeListener {

        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollChangeListener mListener;

    public CompatTabLayout(Context context) {
        super(context);
    }

    public CompatTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super runs first, so TabLayout's own scroll handling is done before the listener hears of
     * it; with no listener set, nothing is reported.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept; passing null stops the reports.
     */
    public void setOnScrollChangeListenerCompat(OnScrollChangeListener l) {
        mListener = l;
    }
}
