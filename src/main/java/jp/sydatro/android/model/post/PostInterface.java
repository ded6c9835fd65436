/*
 * Contract for a post to supply the view that renders its content.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import jp.sydatro.android.view.living.PostContentBaseView;

public interface PostInterface {

    PostContentBaseView getContentView(Context context, ViewGroup eventView);
}
