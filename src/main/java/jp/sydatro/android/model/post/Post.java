/*
 * Abstract base for posts, holding upload state (posting flag and progress) and default behavior
 * for subclasses. Deletion does nothing unless a subclass overrides it, and editability is
 * delegated to Tweet.
 */
package jp.sydatro.android.model.post;

import android.content.Context;

import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.model.ModelBase;

import org.json.JSONObject;

public abstract class Post extends ModelBase implements PostInterface {

    private static final long serialVersionUID = 1L;

    private static final String TAG = Post.class.getSimpleName();

    /**
     * 投稿中かどうかのフラグ
     */
    public boolean isPosting = false;

    /**
     * 投稿処理の進捗状況
     */
    public int progress = 0;

    public Post() {
        super();
    }

    public Post(Post post) {
        super(post);
    }

    public Post(JSONObject jo) {
        super(jo);
    }

    public void delete(Context context, WNEventListener listener) {
    }

    /**
     * 編集ができるタイプかどうかを判断する
     * ツイート以外は編集できない
     * @return true: 編集可 false: 編集不可
     */
    public Boolean isEditable() {
        // Only a Tweet can answer true, and the answer comes from its own type check.
        if (this instanceof Tweet) {
            Tweet tweet = (Tweet) this;
            return tweet.isEditableType();
        }
        return false;
    }
}
