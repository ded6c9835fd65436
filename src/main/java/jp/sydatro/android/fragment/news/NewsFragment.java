/*
 * The top-level news screen. It holds one NewsTopFragment in its news_fragment container and
 * passes back-key presses on to it. The child is created once, with tabId copied into it at that
 * moment. It is reused whenever the view is rebuilt and released in onDestroy.
 */
package jp.sydatro.android.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.ContentTopLevelFragmentAbstract;

public class NewsFragment extends ContentTopLevelFragmentAbstract {

	private NewsTopFragment mCurrentFragment = null;
	public int tabId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_news, container, false);

		// An existing child is reused as it is, so changing tabId later has no effect on it.
		if (mCurrentFragment == null) {
			mCurrentFragment = new NewsTopFragment();
			mCurrentFragment.seletTabId = tabId;
		}

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.news_fragment, mCurrentFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();

		return v;
	}

	@Override
	public boolean onBackKeyDown() {
		// Returns false when there is no child, so the back key counts as not handled.
		return mCurrentFragment != null && mCurrentFragment.onBackKeyDown();
	}

	@Override
	public void onDestroy() {
		mCurrentFragment = null;
		super.onDestroy();
	}
}
