package jp.sydatro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.sydatro.android.lib.WNSimpleListener;

/**
 * Horizontal scroll view that reports a tap anywhere on it (a single tap, not the end of a drag)
 * through a WNSimpleListener, while still scrolling as usual.
 */
public class ClickableHorizontalScrollView extends CompatHorizontalScrollView {

    private GestureDetector mGestureDetector;

    public ClickableHorizontalScrollView(Context context) {
        super(context);
    }

    public ClickableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickListener(Context context, final WNSimpleListener listener) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.exec();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
