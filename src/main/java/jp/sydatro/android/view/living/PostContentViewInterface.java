/*
 * Contract for views that draw one Post and clear for reuse.
 */
package jp.sydatro.android.view.living;

import android.content.Context;

import jp.sydatro.android.model.post.Post;

public interface PostContentViewInterface {
    void render(Context context, Post acPost);

    void reset();
}
