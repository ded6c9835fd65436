/*
 * Shows a page with a download button. Tapping it loads the StampGroup whose id is the
 * "stamp_group_name" argument and opens StampDetailActivity with that group as the "stamp_group"
 * extra.
 */
package jp.sydatro.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.stamp.StampDetailActivity;
import jp.sydatro.android.lib.WNFragment;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.util.WNModalLoader;

/**
 * 一度もダウンロードしていないスタンプを、1ページ目に表示するFragment
 *
 */
public class StampViewPageDownloadFragment extends WNFragment {
    private final String TAG = this.getClass().getSimpleName();

    private WNModalLoader mModalLoader;

    public StampViewPageDownloadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stamp_view_page_download, container, false);
        view.findViewById(R.id.pager_stamp_download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StampDetailActivity.class);
                // The group is looked up on every tap from the fragment's arguments, not in
                // onCreateView. The fragment therefore must be created with "stamp_group_name"
                // set.
                StampGroup stampGroup = StampGroup.loadById(StampGroup.class,
                        getArguments().getString("stamp_group_name"));
                intent.putExtra("stamp_group", stampGroup);
                startActivity(intent);
            }
        });

        return view;

    }
}
