/*
 * Reply row for text comments. It adds the comment body into the reply row and, after the shared
 * reply rendering, shows the "comment" field of the reply's JSON data, or an empty string when
 * that field is missing.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.model.post.Post;

/**
 * 返信文章ツイートの親View
 */
public class ReplyCommentView extends PostReplyBaseView implements PostContentViewInterface {
	private static final String TAG = ReplyCommentView.class.getSimpleName();

	public ReplyCommentView(Context context) {
		super(context);
		super.setContentView(R.layout.row_living_reply_comment);
	}

	@Override
	public void render(Context context, Post model) {
		super.render(context, model);

		String message = getReplyMetaValueByKey("comment", model);

		TextView tv = (TextView) findViewById(R.id.commentTextView);
		tv.setText(message);
	}
}
