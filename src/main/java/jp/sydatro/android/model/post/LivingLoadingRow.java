/*
 * Placeholder post for the living list that shows a loading view instead of content and ignores
 * delete requests.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.view.living.LoadingView;
import jp.sydatro.android.view.living.PostContentBaseView;

/** LivingViewに表示する読み込み中の要素 */
public class LivingLoadingRow extends Post {

    private static final long serialVersionUID = 1L;

    private static final String TAG = LivingLoadingRow.class.getSimpleName();

    @Override
    public PostContentBaseView getContentView(Context context, ViewGroup eventView) {

        // A new loading view is created on each call; eventView is not used.
        return new LoadingView(context);
    }

    @Override
    public void delete(Context context, WNEventListener listener) {
    }
}
