/*
 * Builds tab backgrounds and bar colors for the news tabs from color resources looked up by name.
 * Each tab id maps to a suffix, either "channel" or a number from id % 8 + 1, which is appended to
 * "news_tab_color_start_" or "news_tab_color_end_". A selected tab is filled flat with its start
 * color. An unselected tab gets a top-to-bottom start-to-end gradient pushed down 5dp. Both have
 * rounded top corners and a 1dp stroke in the end color. setTabViewLayoutOnTabSelected separately
 * adjusts a tab view's title margin and its side shadows relative to the selected position.
 */
package jp.sydatro.android.util.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import jp.sydatro.android.R;
import jp.sydatro.android.util.WNCommonUtil;

public class NewsTabLayout {
    private static final int COLORS = 8;
    private static final String START = "news_tab_color_start_";
    private static final String END = "news_tab_color_end_";
    private static final String CHANNEL = "channel";
    private static final String COLOR = "color";
    private static final int SIDE_MARGIN = 16;
    private static final int TITLE_MARGIN_TOP = 2;
    private static final int SELECTED_TITLE_MARGIN_TOP = 1;
    private static final int TAB_STROKE_WIDTH = 1;
    private static final int TAB_RADIUS = 4;
    private static final int SELECTED_MARGIN = 5;

    //--------------------------------------
    // 公開メソッド
    //--------------------------------------
    public static Drawable getTabDrawable(final Activity activity, int id, final boolean isChannel) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected state must be added before the empty state set, because StateListDrawable
        // uses the first matching entry and an empty set matches every state.
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, getTabDrawable(activity, id, isChannel, true));
        final InsetDrawable unselectedTabDrawable = new InsetDrawable(getTabDrawable(activity, id, isChannel, false),
                0, WNCommonUtil.convertDpToPixel(activity, SELECTED_MARGIN), 0, 0);
        stateListDrawable.addState(new int[] {}, unselectedTabDrawable);
        return stateListDrawable;
    }

    public static int getBarColor(final Context context, final int id, final boolean isChannel) {
        final String idStr = getIdSuffix(id, isChannel);
        // The bar uses the same start color as the selected tab fill for this id.
        return getStartColor(context, idStr);
    }

    public static int[] getColorIds(final Context context, final int id, final boolean isChannel) {
        final int[] colors = new int[COLORS];
        for (int i = 0; i < colors.length; i++) {
            // Collects resource ids, not color values, for 8 consecutive ids starting at id. For
            // id 6 the suffixes run 7, 8, 1, 2, 3, 4, 5, 6. With isChannel every entry is the same
            // channel id. getIdentifier yields 0 for a name it cannot find.
            colors[i] = getColorId(context, START + getIdSuffix(id + i, isChannel));
        }
        return colors;
    }

    public static void setTabViewLayoutOnTabSelected(final Activity activity, final View view, final int position, final int selectedPosition) {
        final View title = view.findViewById(R.id.news_tab_title);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)title.getLayoutParams();
        // The selected tab's title sits 1dp from the top and every other tab's sits 2dp; both
        // sides get 16dp.
        final int top = WNCommonUtil.convertDpToPixel(activity, position == selectedPosition ? SELECTED_TITLE_MARGIN_TOP : TITLE_MARGIN_TOP);
        final int left = WNCommonUtil.convertDpToPixel(activity, SIDE_MARGIN);
        params.setMargins(left, top, left, 0);
        title.setLayoutParams(params);

        // With selected position 3, tab 2 shows only its right shadow, tab 4 shows only its left
        // shadow, and all other tabs hide both.
        final boolean shouldShowRightShadow = position == selectedPosition - 1;
        final boolean shouldShowLeftShadow = position == selectedPosition + 1;
        view.findViewById(R.id.news_tab_shadow_right).setVisibility(shouldShowRightShadow ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.news_tab_shadow_left).setVisibility(shouldShowLeftShadow ? View.VISIBLE : View.GONE);
    }

    //--------------------------------------
    // 内部メソッド
    //--------------------------------------
    private static Drawable getTabDrawable(final Activity activity, int id, final boolean isChannel, boolean isSelected) {
        final GradientDrawable gradientDrawable = createBaseColorDrawable(activity, id, isChannel, isSelected);

        final int radius = WNCommonUtil.convertDpToPixel(activity, TAB_RADIUS);
        // The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top two corners are rounded.
        gradientDrawable.setCornerRadii(new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setStroke(WNCommonUtil.convertDpToPixel(activity, TAB_STROKE_WIDTH), getEndColor(activity, getIdSuffix(id, isChannel)));

        return gradientDrawable;
    }

    private static GradientDrawable createBaseColorDrawable(final Context context, final int id, final boolean isChannel, boolean isSelected) {
        final GradientDrawable gradientDrawable;
        if (isSelected) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getStartColor(context, getIdSuffix(id, isChannel)));
        } else {
            // The unselected gradient runs from the start color at the top to the end color at the
            // bottom.
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors(context, id, isChannel));
        }
        return gradientDrawable;
    }

    private static int[] getGradientColors(final Context context, final int id, final boolean isChannel) {
        final String idStr = getIdSuffix(id, isChannel);
        final int start = getColor(context, START + idStr);
        final int end = getColor(context, END + idStr);
        return new int[] {start, end};
    }

    private static String getIdSuffix(final int id, boolean isChannel) {
        // The channel tab ignores id entirely and always uses the "channel" colors.
        return isChannel ? CHANNEL : getColorNumberStr(id);
    }

    private static String getColorNumberStr(final int id) {
        // Cycles the 8 palettes: id 0 gives "1", id 7 gives "8", and id 8 wraps to "1". Java's
        // remainder keeps the sign, so id -1 gives "0".
        return String.valueOf(id % COLORS + 1);
    }

    private static int getStartColor(final Context context, final String idStr) {
        return getColor(context, START + idStr);
    }

    private static int getEndColor(final Context context, final String idStr) {
        return getColor(context, END + idStr);
    }

    private static int getColor(final Context context, final String idStr) {
        // The theme is null, so no theme attributes are resolved. A name that getIdentifier cannot
        // find gives id 0, which ResourcesCompat.getColor rejects with
        // Resources.NotFoundException.
        return ResourcesCompat.getColor(context.getResources(), getColorId(context, idStr), null);
    }

    private static int getColorId(final Context context, final String idStr) {
        return context.getResources().getIdentifier(idStr, COLOR, context.getPackageName());
    }

}
