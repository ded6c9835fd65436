/*
 * Shared base for the post-form fragments. It holds the activity's SelectedState, which subclasses
 * check before allowing a pick. It shows warnings as an alert with an empty title.
 */
package jp.sydatro.android.fragment.post;

import android.view.View;

import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.lib.WNFragment;
import jp.sydatro.android.util.WNAlertDialog;

public class PostFormBaseFragment extends WNFragment {
	public interface OnPostFormBaseListener {
		public void onClickPostContent(View v);
	}

	protected PostFormActivity.SelectedState mSelectedState;

	public void setSelectedState(PostFormActivity.SelectedState ss) {
		mSelectedState = ss;
	}

	protected void warn(String msg) {
		WNAlertDialog.show(getActivity(), "", msg);
	}
}
