package jp.sydatro.android.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton used by the parts_button_* layouts (navigation, tab and form buttons).
 */
public class WNImageButton extends ImageButton {

    public WNImageButton(Context context) {
        super(context);
    }

    public WNImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WNImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
