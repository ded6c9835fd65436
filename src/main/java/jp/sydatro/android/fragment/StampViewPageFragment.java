/*
 * Holds stamp views that callers hand over through addStamp and adds them to the layout's
 * stampArea FrameLayout each time the view is created. When the view is destroyed, every child is
 * taken out of that area. The kept stamp views then have no parent and can be added again on the
 * next onCreateView.
 */
package jp.sydatro.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNFragment;

/**
 * 最初の画面＋スタンプのみを表示するときに使うViewPager1ページ目のフラグメントです。
 *
 */

public class StampViewPageFragment extends WNFragment {
    private final String TAG = this.getClass().getSimpleName();
    private View mView;
    /**
     * Outlives view recreation. A stamp added after onCreateView appears only when the view is
     * next created.
     */
    private List<View> mStamps = new ArrayList<>();

    public StampViewPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_stamp_view_page, container, false);

        renderStamps();

        return mView;

    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while mView still holds the inflated layout that
        // removeStamps searches.
        removeStamps();
        super.onDestroyView();
    }

    public void addStamp(View view) {
        mStamps.add(view);
    }

    // スタンプをFrameLayoutから削除する
    private void removeStamps() {
        FrameLayout stampArea = ((FrameLayout) mView.findViewById(R.id.stampArea));
        if (stampArea.getChildCount() == 0) return;
        // Removes from the last child to the first so the remaining indices don't shift. A
        // child not kept in mStamps is cast to ImageView, and its bitmap is cleared before removal.
        for (int i = stampArea.getChildCount() - 1; i >= 0; i--) {
            if (!mStamps.contains(stampArea.getChildAt(i))) {
                ((ImageView) stampArea.getChildAt(i)).setImageBitmap(null);
            }
            stampArea.removeViewAt(i);
        }
    }

    // スタンプを描画する
    private void renderStamps() {
        FrameLayout stampArea = ((FrameLayout) mView.findViewById(R.id.stampArea));
        Iterator iterator = mStamps.iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            // Android's addView fails for a view that still has a parent; removeStamps detaches
            // every stamp so this works on each recreation.
            stampArea.addView(view);
        }
    }
}
