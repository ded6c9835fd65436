/*
 * Starts an activity for a result from a nested fragment and records the path of fragment indexes
 * back up to the activity.
 */
package jp.sydatro.android.lib;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentUtils {

    public interface ActivityForResultStarter {
        void startActivityForResultWhileSavingOrigin(int requestCode, Intent intent, int[] origin);
    }

    /**
     * Walks up the parents, appending each fragment's index in its manager's list, innermost
     * first; a child at index 2 inside a parent at index 0 yields [2, 0]. At the top, an activity
     * that implements ActivityForResultStarter receives this path; otherwise the fragment starts
     * the activity itself and the path is dropped. indexOf gives -1 for a fragment that is not in
     * the list.
     */
    public static final void startActivityForResultWhileSavingOrigin(Fragment fragment, int requestCode, Intent intent, int[] origin) {
        List<Fragment> fragments = fragment.getFragmentManager().getFragments();
        if (fragments != null) {
            int idx = fragments.indexOf(fragment);
            int[] newOrigin;
            if (origin == null) {
                newOrigin = new int[1];
            } else {
                newOrigin = new int[origin.length + 1];
                System.arraycopy(origin, 0, newOrigin, 0, origin.length);
            }
            newOrigin[newOrigin.length - 1] = idx;
            if (fragment.getParentFragment() != null) {
                startActivityForResultWhileSavingOrigin(fragment.getParentFragment(), requestCode, intent, newOrigin);
            } else if (fragment.getActivity() != null && (fragment.getActivity() instanceof FragmentUtils.ActivityForResultStarter)) {
                ((FragmentUtils.ActivityForResultStarter) fragment.getActivity()).startActivityForResultWhileSavingOrigin(requestCode, intent, newOrigin);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

}
