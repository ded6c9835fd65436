/*
 * Maps a family colour value to its resources and maps the six colour-button view ids back to
 * values. The five public forward lookups and the private colour lookup all treat 1 to 6 as valid.
 * Any other value falls back to the 01 resource. The reverse lookup getColorVal instead returns 0
 * for an unknown id, which every forward lookup then turns back into colour 1.
 */
package jp.sydatro.android.util.family;

import android.content.Context;

import jp.sydatro.android.R;

public class FamilyColor {

    /**
     * 家族の色に対応したアイコンのリソースIDを返す
     *
     * @param colorVal カラー値
     * @return アイコンのリソースID
     */
    public static int getIcon(int colorVal) {
        // Value 1 and any unmatched value (0, 7, negative) give the same icon_family_color_01, so
        // a bad value shows as the first colour rather than failing.
        switch (colorVal) {
            case 1:
                return R.drawable.icon_family_color_01;
            case 2:
                return R.drawable.icon_family_color_02;
            case 3:
                return R.drawable.icon_family_color_03;
            case 4:
                return R.drawable.icon_family_color_04;
            case 5:
                return R.drawable.icon_family_color_05;
            case 6:
                return R.drawable.icon_family_color_06;
            default:
                return R.drawable.icon_family_color_01;
        }
    }

    /**
     * 家族の色に対応したカレント家族ボタンのイメージソースを返す
     *
     * @param colorVal カラー値
     * @return イメージソース
     */
    public static int getCurrentButton(int colorVal) {
        // Uses the same 1–6 table and fallback as getIcon. Adding a seventh colour means extending
        // every switch in this class together.
        switch (colorVal) {
            case 1:
                return R.drawable.selector_button_family_current_01;
            case 2:
                return R.drawable.selector_button_family_current_02;
            case 3:
                return R.drawable.selector_button_family_current_03;
            case 4:
                return R.drawable.selector_button_family_current_04;
            case 5:
                return R.drawable.selector_button_family_current_05;
            case 6:
                return R.drawable.selector_button_family_current_06;
            default:
                return R.drawable.selector_button_family_current_01;
        }
    }

    /**
     * 家族の色に対応したフラットなアイコンのリソースIDを返す
     *
     * @param colorVal カラー値
     * @return アイコンのリソースID
     */
    public static int getListIcon(int colorVal) {
        // Flat-icon variant of getIcon. An out-of-range value again yields the 01 drawable.
        switch (colorVal) {
            case 1:
                return R.drawable.icon_family_color_flat_01;
            case 2:
                return R.drawable.icon_family_color_flat_02;
            case 3:
                return R.drawable.icon_family_color_flat_03;
            case 4:
                return R.drawable.icon_family_color_flat_04;
            case 5:
                return R.drawable.icon_family_color_flat_05;
            case 6:
                return R.drawable.icon_family_color_flat_06;
            default:
                return R.drawable.icon_family_color_flat_01;
        }
    }

    /**
     * 家族の色に対応した設定ボタンのイメージソースを返す
     *
     * @param colorVal カラー値
     * @return イメージソース
     */
    public static int getSettingButton(int colorVal) {
        // Settings-button images follow the same table. A value of 0 from getColorVal lands in
        // default and gives the 01 selector.
        switch (colorVal) {
            case 1:
                return R.drawable.selector_button_family_setting_01;
            case 2:
                return R.drawable.selector_button_family_setting_02;
            case 3:
                return R.drawable.selector_button_family_setting_03;
            case 4:
                return R.drawable.selector_button_family_setting_04;
            case 5:
                return R.drawable.selector_button_family_setting_05;
            case 6:
                return R.drawable.selector_button_family_setting_06;
            default:
                return R.drawable.selector_button_family_setting_01;
        }
    }

    /**
     * 家族の色に対応したカラーボタンのIDを返す
     *
     * @param colorVal カラー値
     * @return カラーボタンのID
     */
    public static int getFamilyColorGroupId(int colorVal) {
        // Inverse of getColorVal for 1–6 only. For other values it returns family_color_01, so
        // getColorVal(getFamilyColorGroupId(9)) gives 1, not 9.
        switch (colorVal) {
            case 1:
                return R.id.family_color_01;
            case 2:
                return R.id.family_color_02;
            case 3:
                return R.id.family_color_03;
            case 4:
                return R.id.family_color_04;
            case 5:
                return R.id.family_color_05;
            case 6:
                return R.id.family_color_06;
            default:
                return R.id.family_color_01;
        }
    }

    /**
     * カラーボタンのIDに対応したカラー値を返す
     *
     * @param familyColorGroupId カラーボタンのID
     * @return カラー値
     */
    public static int getColorVal(int familyColorGroupId) {
        // Switching on R.id values needs them to be constant expressions, as they are in an
        // application module's generated R class.
        switch (familyColorGroupId) {
            case R.id.family_color_01:
                return 1;
            case R.id.family_color_02:
                return 2;
            case R.id.family_color_03:
                return 3;
            case R.id.family_color_04:
                return 4;
            case R.id.family_color_05:
                return 5;
            case R.id.family_color_06:
                return 6;
            default:
                // 0 marks an id that is not one of the six colour buttons. No getter here has its
                // own entry for 0; all of them treat it as colour 1.
                return 0;
        }
    }

    /**
     * カラー値に対応した色を返す
     *
     * @param colorVal カラー値
     * @return 色
     */
    public static int getColor(Context context, int colorVal) {
        // Resolves the resource id through the private overload, then reads the actual colour int
        // from resources. The two methods share a name and differ only by the Context parameter:
        // one returns a colour, the other a resource id.
        return context.getResources().getColor(getColor(colorVal));
    }
    /**
     * Returns a R.color resource id, not a colour, so callers outside this class must go through
     * the Context overload.
     */
    private static int getColor(int colorVal) {
        switch (colorVal) {
            case 1:
                return R.color.family01;
            case 2:
                return R.color.family02;
            case 3:
                return R.color.family03;
            case 4:
                return R.color.family04;
            case 5:
                return R.color.family05;
            case 6:
                return R.color.family06;
            default:
                return R.color.family01;
        }
    }

}
