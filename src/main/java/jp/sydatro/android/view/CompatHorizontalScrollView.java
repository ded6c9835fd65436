/*
 * Wraps HorizontalScrollView so that each change of scroll position is passed to one registered
 * listener, along with the view and the new and old offsets.
 */
package jp.sydatro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CompatHorizontalScrollView extends HorizontalScrollView {

    /**
     * Has the same shape as the platform View.OnScrollChangeListener, but is called from
     * onScrollChanged.
     */
    public interface OnScrollChangeListener {

        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollChangeListener mListener;

    public CompatHorizontalScrollView(Context context) {
        super(context);
    }

    public CompatHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CompatHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first; with no listener set, the scroll is handled as usual and
        // nothing is forwarded.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnScrollChangeListenerCompat(OnScrollChangeListener l) {
        mListener = l;
    }
}
