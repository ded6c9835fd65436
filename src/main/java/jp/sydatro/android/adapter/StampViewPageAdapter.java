/*
 * Splits a stamp list into pages of eight, each page a StampViewPageFragment holding image views
 * positioned in a four-column grid. An empty list yields one page: an empty-history fragment when
 * no group name is set, otherwise a download fragment given the group name. Tapping a stamp passes
 * the Stamp kept in the view's tag to the SelectStampInterface parent. setStamps and removeAll
 * only replace the list; because getItemPosition returns POSITION_NONE, every page is rebuilt once
 * the pager is notified of the change.
 */
package jp.sydatro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout.LayoutParams;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.activity.post.SelectStampInterface;
import jp.sydatro.android.fragment.StampViewPageDownloadFragment;
import jp.sydatro.android.fragment.StampViewPageEmptyHistoryFragment;
import jp.sydatro.android.fragment.StampViewPageFragment;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.util.WNCommonUtil;

public class StampViewPageAdapter extends FragmentStatePagerAdapter implements OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    private final int STAMPS_PER_PAGE = 8;
    /**
     * Pixel side of one stamp cell, computed once from the screen width in the constructor.
     */
    private int stampSize;
    private String mStampGroupName;
    private List<Stamp> mStamps = new ArrayList<Stamp>();

    private SelectStampInterface mParent;

    public StampViewPageAdapter(
                Context context,
                SelectStampInterface parent,
                FragmentManager fm) {
        super(fm);
        mContext = context;
        mParent = parent;
        calcStampSize(context);
    }

    public void setStamps(List<Stamp> stamps) {
        // Passing no group name means an empty list shows the empty-history page rather than the
        // download page.
        setStamps(stamps, null);
    }

    public void setStamps(List<Stamp> stamps, String stampGroupName) {
        mStamps = stamps;
        mStampGroupName = stampGroupName;
    }

    public void removeAll() {
        // The group name is left as it was, so the empty page shown afterwards still depends on
        // the last setStamps call.
        mStamps = new ArrayList<Stamp>();
    }

    @Override
    public Fragment getItem(int page) {
        // スタンプが無ければ、スタンプDLページか最近使ったスタンプの一行目の説明ページを返すだけ
        if (mStamps.size() == 0) {
            if (mStampGroupName == null) {
                return new StampViewPageEmptyHistoryFragment();
            } else {
                StampViewPageDownloadFragment fragment = new StampViewPageDownloadFragment();

                Bundle bundle = new Bundle();
                bundle.putString("stamp_group_name", mStampGroupName);
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        StampViewPageFragment fragment = new StampViewPageFragment();
        // Page p covers indices p*8 to p*8+7; with 13 stamps, page 1 covers indices 8 to 12.
        // stampCount counts only non-null stamps, so a null entry leaves no gap in the grid.
        for (int i = page * STAMPS_PER_PAGE, stampCount = 0; i < (page + 1) * STAMPS_PER_PAGE
                && i < mStamps.size(); i++) {
            Stamp stamp = mStamps.get(i);
            if (stamp != null) {
                WNImageView iv = createStampImageView(stamp, stampCount);
                fragment.addStamp(iv);
                stampCount++;
            }
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // データが変更されたらfragmnetCacheが更新されるように
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        // スタンプが無ければページは一つ
        if (mStamps.size() == 0)
            return 1;
        // With 13 stamps this gives ceil(13 / 8) = 2 pages.
        return (int) Math.ceil((double) mStamps.size() / STAMPS_PER_PAGE);
    }

    private WNImageView createStampImageView(Stamp stamp, int position) {
        WNImageView iv = new WNImageView(mContext);
        LayoutParams params = new LayoutParams(stampSize, stampSize);
        // Grid slot from position: slot 5 is column 1 and row 1, so both margins equal one
        // stampSize; eight slots fill two rows.
        int x = (position % 4) * stampSize;
        int y = (int) Math.floor(position / 4.0) * stampSize;
        params.setMargins(x, y, 0, 0);
        params.gravity = Gravity.TOP;
        iv.setLayoutParams(params);

        iv.setTag(stamp);
        String stampKey = stamp.getStampKey();
        // A stamp with no key still occupies its cell but gets no image and no click handling.
        if (stampKey != null) {
            Stamp.setStampImage(mContext, stamp, iv);
            setOnClickListener(iv);
        }
        return iv;
    }

    private void setOnClickListener(WNImageView iv) {
        iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        WNCommonUtil.banDoubleTap(v);

        Stamp stamp = (Stamp) v.getTag();
        mParent.setSelectedStamp(stamp);
    }

    private void calcStampSize(Context context) {
        DisplayMetrics metrics;
        // The context must be an Activity for both display helpers.
        metrics = WNCommonUtil.getDisplayMetrics((Activity) context);
        int width = metrics.widthPixels;
        int mergin = WNCommonUtil.convertDpToPixel((Activity) context, 20);
        // The screen width minus a 20 dp margin is split into four columns; for example, 1080 px
        // with a 60 px margin gives 255 px per stamp.
        stampSize = (width - mergin) / 4;
    }


}
