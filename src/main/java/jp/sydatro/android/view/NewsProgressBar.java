/*
 * Shows an indeterminate horizontal progress bar whose animation is tinted with the news_orange
 * color.
 */
package jp.sydatro.android.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import jp.sydatro.android.R;

public class NewsProgressBar extends ProgressBar {

    public NewsProgressBar(Context context) {
        this(context, null);
    }

    public NewsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsProgressBar(
            Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor ends here, and the horizontal progress bar style attribute is always
        // what gets passed up.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    private void init() {
        setIndeterminate(true);
        // SRC_IN keeps the drawable's shape and alpha and fills its pixels with the color.
        getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(
                getResources(), R.color.news_orange, null),
                PorterDuff.Mode.SRC_IN);
    }
}
