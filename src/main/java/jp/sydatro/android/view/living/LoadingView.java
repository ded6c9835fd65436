/*
 * Placeholder row that only shows the progress indicator from row_living_loading. It carries no
 * post, so render draws nothing and click listeners are ignored.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.view.LayoutInflater;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.model.post.Post;

/**
 * くるくる表示に用いるViewです
 * 基点のViewはrow_living_loading.xmlです
 */
public class LoadingView extends PostContentBaseView implements PostContentViewInterface {
	private static final String TAG = LoadingView.class.getSimpleName();

	public LoadingView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.row_living_loading, this);
	}

	/**
	 * Does not call super.render, so none of the base class's header or delete-button setup runs
	 * for this row.
	 */
	@Override
	public void render(final Context context, Post model) {
		// プログレスバーを表示するのみ
	}

	@Override
	public void setClickListener(LivingFragment.ViewClickListener mLivingFragment) {
		// nothing to do
	}

	@Override
	public Post getPost() {
		// No Post backs this row, so callers reading getPost from list rows must allow for null.
		return null;
	}
}
