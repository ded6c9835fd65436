/*
 * Base row for replies. It inflates row_living_reply and fills the shared header through the
 * parent render. It shows the footer spacer on the last reply and shows the delete button only to
 * the reply's author unless reactions are disabled. Delete clicks go to the listener given to
 * setClickListener.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.util.RunOnAnotherThread;

public class PostReplyBaseView extends PostContentBaseView implements View.OnClickListener {
	@SuppressWarnings("unused")
    private static final String TAG = PostReplyBaseView.class.getSimpleName();

	private Reply	mReply;

	private LivingFragment.ViewClickListener		mViewClickListener;

	View footerSpace;

    public PostReplyBaseView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.row_living_reply, this);

        footerSpace = findViewById(R.id.tweetFooterSpace);
    }

    @Override
    public void onDetachedFromWindow() {
        ((WNFaceImageView) findViewById(R.id.faceImageView)).setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void render(Context context, Post model) {
		super.render(context, model);

        mReply = (Reply) model;

        new RunOnAnotherThread() {
            @Override
            public void execute() {
                footerSpace.setVisibility(mReply.isLast ? View.VISIBLE : View.GONE);
            }
        };

        // Outside no-reaction mode, a reply whose user_id equals User.me().user_id gets the delete
        // button. So does any reply when User.me() is null; otherwise the button is hidden.
        if (!isNoReactionMode && (User.me()==null || mReply.user_id.equals(User.me().user_id))) {
            super.showDeleteButtons();
        } else {
            super.hideDeleteButtons();
        }
    }

    @Override
    public void setClickListener(LivingFragment.ViewClickListener livingFragment) {
        mViewClickListener = livingFragment;
        // Only the delete button is wired, so onClick can fire only after mViewClickListener has
        // been assigned here.
        findViewById(R.id.deleteButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mViewClickListener.viewOnClick(this, v);
    }

    @Override
    public Post getPost() {
        return mReply;
    }
}
