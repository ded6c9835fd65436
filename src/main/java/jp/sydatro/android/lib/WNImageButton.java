package jp.sydatro.android.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * ImageButton used by the parts_button_* layouts (navigation, tab and form buttons). It can be
 * checked (post form tabs): the checked state reaches the drawable selectors as state_checked.
 * The app's art is missing (its images are plain shapes): it shows its content description as its
 * word, on its image where it has one.
 */
public class WNImageButton extends ImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked = false;

    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WNImageButton(Context context) {
        super(context);
    }

    public WNImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WNImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            String word = getContentDescription().toString();
            mWordPaint.setColor(Color.BLACK);
            mWordPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            // a long word shrinks to the button's width
            float width = mWordPaint.measureText(word);
            if (width > getWidth()) mWordPaint.setTextSize(mWordPaint.getTextSize() * getWidth() / width);
            mWordPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(word, getWidth() / 2f,
                    (getHeight() - mWordPaint.ascent() - mWordPaint.descent()) / 2f, mWordPaint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
