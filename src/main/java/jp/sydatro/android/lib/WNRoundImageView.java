package jp.sydatro.android.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * ImageView whose image is cut out by a mask drawable (e.g. rounded corners): only the parts
 * where the mask is opaque are drawn.
 */
public class WNRoundImageView extends ImageView {

    private final Paint maskPaint = new Paint();
    private Drawable mask;

    {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public WNRoundImageView(Context context) {
        super(context);
    }

    public WNRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WNRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMask(@DrawableRes int maskId) {
        mask = ContextCompat.getDrawable(getContext(), maskId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // The mask keeps the image only where the mask itself is drawn.
        int maskLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        canvas.restoreToCount(maskLayer);
        canvas.restoreToCount(layer);
    }
}
