/*
 * Base class for the news fragments. It swaps child fragments inside a container and records each
 * swap on the back stack. It also creates a modal loader only when one is first needed; hideLoader
 * throws that loader away.
 */
package jp.sydatro.android.fragment.news;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.sydatro.android.lib.WNFragment;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNOnBackKeyListener;

abstract class NewsBaseFragment extends WNFragment implements WNOnBackKeyListener{

	private WNModalLoader mLoader;

	/**
	 * Each replacement goes onto the child back stack with no name, so a back press can return to
	 * the previous child.
	 */
	void replaceFragment(int id, Fragment f) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(id, f);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	void showLoader() {
		if (mLoader == null) {
			mLoader = new WNModalLoader(getActivity());
		}
		mLoader.show();
	}

	void hideLoader() {
		if (mLoader != null) {
			mLoader.hide();
		}
		// Because the field is cleared after hiding, the next showLoader builds a new loader tied
		// to the current activity.
		mLoader = null;
	}
}
