/*
 * Keeps a map from request code to a Bundle holding the request code, Intent and fragment index
 * path of each startActivityForResultWhileSavingOrigin call. The map is written out in
 * onSaveInstanceState and read back in onCreate under the same "requests" key, so it is restored
 * when the activity is recreated. onActivityResult looks up that entry and uses the indices to
 * walk nested fragment managers. It hands the result to the fragment found, or falls back to the
 * default handling.
 */
package jp.sydatro.android.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public abstract class AbstractActivity extends FragmentActivity implements FragmentUtils.ActivityForResultStarter {
	private SparseArray<Bundle> requests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.requests = new SparseArray<>();
		} else {
			// Restores the map stored by onSaveInstanceState, so requests still pending are kept.
			this.requests = savedInstanceState.getSparseParcelableArray("requests");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSparseParcelableArray("requests", this.requests);
	}


	@Override
	public void startActivityForResultWhileSavingOrigin(int requestCode, Intent intent, int[] indices) {
		Bundle bundle = new Bundle();
		bundle.putInt("code", requestCode);
		bundle.putParcelable("intent", intent);
		bundle.putIntArray("indices", indices);
		this.requests.put(requestCode, bundle);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle request = this.requests.get(requestCode, null);
		// Each entry is used once, so a second result with the same code goes to
		// super.onActivityResult.
		this.requests.remove(requestCode);
		if (request != null) {
			int[] indices = request.getIntArray("indices");
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = null;
			// The last index selects a fragment from the activity's manager and each earlier index
			// a child of the previous one. For example, {2, 0} picks activity fragment 0, then its
			// child 2. An out-of-range index is skipped, leaving f and fm at the previous level.
			for (int i = indices.length - 1; i >= 0; i--) {
				if (fm != null) {
					List<Fragment> flist = fm.getFragments();
					if (flist != null && indices[i] < flist.size()) {
						f = flist.get(indices[i]);
						if (f != null) {
							fm = f.getChildFragmentManager();
						}
					}
				}
			}
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
