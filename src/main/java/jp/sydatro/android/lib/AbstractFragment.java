/*
 * Sends every startActivityForResult from these fragments through
 * FragmentUtils.startActivityForResultWhileSavingOrigin, with null indices.
 */
package jp.sydatro.android.lib;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class AbstractFragment extends Fragment {
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		FragmentUtils.startActivityForResultWhileSavingOrigin(this, requestCode, intent, null);
	}

}
