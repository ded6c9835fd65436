/*
 * Base row for tweets. While attached, it listens on the local broadcast manager for the
 * hide-progress action and then hides the posting overlay. render fills the shared header and sets
 * the footer spacer. It then shows either the posting preview or the delete button, hides
 * reactions in no-reaction mode and refreshes the likes area. updateLikeStatus rebuilds the like
 * count, the liker names and the like button's selected state from the tweet's likes list each
 * time.
 */
package jp.sydatro.android.view.living;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.ReplyLike;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetMovie;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.LikeAnimator;
import jp.sydatro.android.util.WNCommonUtil;

public class PostTweetBaseView extends PostContentBaseView implements View.OnClickListener {
	private static final String TAG = PostTweetBaseView.class.getSimpleName();
	private LivingFragment.ViewClickListener		mViewClickListener;

    /**
     * Reset to false on each updateLikeStatus, then set by getNameHavingLiked when the current
     * user is among the loaded likers.
     */
    private boolean                 isLiked = false;

	/**
	 * The Tweet from the latest render. getPost, getTweetId, getObjectId and the likes display all
	 * read it, so render must have run first.
	 */
	public Tweet			tweet;

	public PostTweetBaseView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.row_living_tweet, this);
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is created on each attach and unregistered on the matching detach, so
        // each attach/detach pair adds and removes one registration.
        setReceiver();
    }

	@Override
	public void onDetachedFromWindow() {
        removeReceiver();
		super.onDetachedFromWindow();
	}

    private void setReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.sydatro.android.HIDE_PROGRESS_BAR");
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("jp.sydatro.android.HIDE_PROGRESS_BAR".equals(intent.getAction())) {
                    hidePostingProgress();
                }
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
    }

    private void removeReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

	/**
	 * Set by setReceiver and replaced on every attach.
	 */
	BroadcastReceiver mReceiver;

	@Override
	public void reset() {
	}

	@Override
	public void render(Context context, Post acPost) {
		super.render(context, acPost);

		tweet = (Tweet) acPost;

        View footerSpace = findViewById(R.id.tweetFooterSpace);
        if (!tweet.hasReply) {
            footerSpace.setVisibility(View.VISIBLE);
        } else {
            footerSpace.setVisibility(View.GONE);
        }

        // A tweet still uploading shows a preview of its first file, a video thumbnail for
        // TweetMovie, and leaves the delete button as it was. A finished tweet shows the delete
        // button to its author, or to anyone when User.me() is null, and hides the overlay.
        if (tweet.isPosting) {
            if (tweet.postFiles.length > 0) {
                showPostingProgress(tweet.postFiles[0].getPath(), tweet instanceof TweetMovie);
            }
        } else {
			if (User.me() == null || tweet.user_id.equals(User.me().user_id)) {
                super.showDeleteButtons();
			} else {
                super.hideDeleteButtons();
			}

            hidePostingProgress();
        }

        // Runs after the branch above, so no-reaction mode overrides a delete button that was just
        // shown.
        if (isNoReactionMode) {
            hideReactionButtons();
        }

		updateLikeStatus();
	}

    private void hideReactionButtons() {
        findViewById(R.id.deleteButton).setVisibility(View.GONE);
        findViewById(R.id.reactionButtons).setVisibility(View.GONE);
    }

    protected void setMessage(Post model) {
        String message = ((Tweet) model).tweet;

        // An empty tweet text hides the message view altogether.
        if (message.equals("")) {
            hideMessage();
        } else {
            showMessage();
            ((TextView) findViewById(R.id.messageTextView)).setText(message);
        }
    }

    /**
     * Sets the text only; visibility is left to showMessage and hideMessage.
     */
    protected void setMessage(String message) {
        ((TextView) findViewById(R.id.messageTextView)).setText(message);
    }

    protected void showMessage() {
        findViewById(R.id.messageTextView).setVisibility(View.VISIBLE);
    }

    protected void hideMessage() {
        findViewById(R.id.messageTextView).setVisibility(View.GONE);
    }

    @Override
    public void setClickListener(LivingFragment.ViewClickListener livingFragment) {
        mViewClickListener = livingFragment;
        findViewById(R.id.deleteButton).setOnClickListener(this);
        findViewById(R.id.reactionCommentButton).setOnClickListener(this);
        findViewById(R.id.reactionStampButton).setOnClickListener(this);
        findViewById(R.id.reactionLikeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mViewClickListener.viewOnClick(this, v);
    }

    public String getTweetId() {
        return tweet.tweet_id;
    }

    public String getObjectId() {
        return tweet.object_id;
    }

	@Override
	public Post getPost() {
		return tweet;
	}

	public void updateLikeStatus() {
        updateLikeStatus(false);
	}

    public void updateLikeStatus(boolean withAnimation) {
        isLiked = false;

        View likes = findViewById(R.id.likes);

        // Null or empty likes hide the likes area. The like button ends unselected because isLiked
        // was just reset and getNameHavingLiked does not run.
        if (tweet.likes == null || tweet.likes.size() == 0) {
            if (withAnimation) {
                LikeAnimator.animateHideLikes(getContext(), likes);
            } else {
                likes.setVisibility(View.GONE);
            }
        } else {
            // The count shows every like, while the names skip likers missing from the user cache:
            // three likes with one uncached user show 3 but two names. getNameHavingLiked must run
            // before setSelected below, since it sets isLiked.
            if (withAnimation) {
                LikeAnimator.animateShowLikes(getContext(), likes);
            } else {
                likes.setVisibility(View.VISIBLE);
            }

            ((TextView) findViewById(R.id.likedQuantity)).setText(tweet.likes.size() + "");
            ((TextView) findViewById(R.id.likedNames)).setText(getNameHavingLiked());
        }

        // ボタンの状態をアップデート
        findViewById(R.id.reactionLikeButton).setSelected(isLiked);
    }

	private String getNameHavingLiked() {
		List<String> list = new ArrayList<String>();

		// 複製リストを使い、削除される問題を防ぐ
		List<ReplyLike> copiedLikes = new ArrayList<ReplyLike>();
		// Likes are cloned while holding the list's lock, and users are looked up outside it.
		// Concurrent changes to tweet.likes therefore do not affect this pass.
		synchronized (tweet.likes) {
			for (ReplyLike like : tweet.likes) {
				copiedLikes.add((ReplyLike) like.clone());
			}
		}

		for (ReplyLike like : copiedLikes) {
			User likedUser = User.loadOrCache(like.user_id);

			if (likedUser != null) {
				list.add(likedUser.name_screen);

				User me = User.me();

				if (me != null && me.user_id.equals(likedUser.user_id)) {
					isLiked = true;
				}
			}
		}
		// Screen names are joined with the Japanese comma, e.g. two likers give "A、B".
		return TextUtils.join("、", WNCommonUtil.List2StringArray(list));
	}

    private void showPostingProgress(String path, boolean isVideo) {
    	Context context = getContext();
    	// Without a context nothing changes. A null path skips the preview but still shows the
    	// overlay; a failed decode is logged and keeps the previous preview bitmap.
    	if (context != null) {
            if (path != null) {
                try {
	                ImageView iv = (ImageView) findViewById(R.id.posted_photo);
	                if (isVideo) {
	                    iv.setImageBitmap(FileSystem.getVideoThumbnailFromPath(getContext(), path));
	                } else {
	                    iv.setImageBitmap(FileSystem.getResampledBitmapFromFile(getContext(), 500, new File(path), true));
	                }
                } catch (IOException e) {
                    ExceptionReport.log(e);
                }
            }

            findViewById(R.id.posting_progress_view).setVisibility(View.VISIBLE);
            findViewById(R.id.tweet_view_top_margin).setVisibility(View.GONE);
        }
    }

    /**
     * Called by the broadcast receiver and by render for finished tweets. It undoes
     * showPostingProgress, including restoring the top margin.
     */
    void hidePostingProgress() {
        findViewById(R.id.posting_progress_view).setVisibility(View.GONE);
        findViewById(R.id.tweet_view_top_margin).setVisibility(View.VISIBLE);
    }
}
