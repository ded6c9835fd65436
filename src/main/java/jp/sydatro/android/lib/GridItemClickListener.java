/*
 * Callback for a tapped grid item's view, position and id.
 */
package jp.sydatro.android.lib;

import android.view.View;

/**
 * GridView内のアイテムがタップされた際に呼ばれるリスナーです。
 */
public interface GridItemClickListener {

    void onGridItemClicked(View view, int itemPosition, long itemId);
}
