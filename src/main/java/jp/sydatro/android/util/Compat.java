/*
 * Version-dependent wrappers: fromHtml picks the Html.fromHtml overload that suits the running API
 * level, and setBackGround forwards to View.setBackground.
 */
package jp.sydatro.android.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

/**
 * 各Build Version毎に変更すべき内容を保持
 */
public class Compat {
    /**
     * setBackground用.
     */
    public static void setBackGround(View target, Drawable drawable) {
        target.setBackground(drawable);
    }

    /**
     * Htmlの変換用.
     */
    public static Spanned fromHtml (String html) {
        // The two-argument form exists only from API 24, and its legacy mode gives the same output
        // as the one-argument form.
        if (Build.VERSION.SDK_INT < 24) {
            // for version under 7.0
            return Html.fromHtml(html);
        } else {
            // for version 7.0 and over
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
    }
}
