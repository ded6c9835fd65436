/*
 * Inflates one fixed layout and holds no data or state; the empty public constructor lets the
 * system re-create the fragment.
 */
package jp.sydatro.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNFragment;

/**
 * 最近使ったスタンプがまだ無いときに、1ページ目に表示する説明のFragment
 */
public class StampViewPageEmptyHistoryFragment extends WNFragment {

    public StampViewPageEmptyHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stamp_view_page_empty_history, container, false);
    }
}
