/*
 * ImageView that drops its drawable when leaving the window, so the view no longer holds the
 * bitmap. The bitmap and resource setters only delegate to ImageView.
 */
package jp.sydatro.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WNImageView extends ImageView {

    private final static String TAG = WNImageView.class.getSimpleName();

    public WNImageView(Context context) {
        super(context);
    }

    public WNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WNImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared before super, so the view shows nothing after being reattached until an image is
        // set again.
        this.setImageDrawable(null);
        super.onDetachedFromWindow();
    }


    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }
}
