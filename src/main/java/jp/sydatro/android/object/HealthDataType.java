/*
 * Pairs a health graph type with the image button shown for it. Types 1–3 are the child variants
 * and 4–6 the adult variants. The constructor stores the type and inflates the button from a
 * resource, which is looked up at runtime by a name chosen from the type.
 */
package jp.sydatro.android.object;

import android.content.Context;
import android.view.LayoutInflater;

import jp.sydatro.android.lib.WNImageButton;

public class HealthDataType {
    //ログ用
    private static final String TAG = HealthDataType.class.getSimpleName();

    public static final int TYPE_CHILD1 = 1;
    public static final int TYPE_CHILD2 = 2;
    public static final int TYPE_CHILD3 = 3;
    public static final int TYPE_ADULT1 = 4;
    public static final int TYPE_ADULT2 = 5;
    public static final int TYPE_ADULT3 = 6;

    public int graphType;

    public WNImageButton button;

    public HealthDataType(Context context, int graphType) {
        this.graphType = graphType;

        // Inflated with a null parent, so the button gets no layout params until it is added to a
        // container.
        button = (WNImageButton) LayoutInflater.from(context).inflate(
                getButtonId(context, graphType), null);
    }

    private int getButtonId(Context context, int type) {
        String id = "";
        // Only the six type constants have a case; any other value falls through with no name
        // chosen.
        switch (type) {
            case HealthDataType.TYPE_CHILD1:
                id = "parts_button_health_tab_age1";
                break;
            case HealthDataType.TYPE_CHILD2:
                id = "parts_button_health_tab_age2";
                break;
            case HealthDataType.TYPE_CHILD3:
                id = "parts_button_health_tab_age3";
                break;
            case HealthDataType.TYPE_ADULT1:
                id = "parts_button_health_tab_adult1";
                break;
            case HealthDataType.TYPE_ADULT2:
                id = "parts_button_health_tab_adult2";
                break;
            case HealthDataType.TYPE_ADULT3:
                id = "parts_button_health_tab_adult3";
                break;
        }
        // Resolves the name under the "drawable" resource type in the app's own package, and the
        // id found is what the constructor inflates.
        return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
    }
}
