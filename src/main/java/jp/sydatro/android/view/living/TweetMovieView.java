/*
 * Shows a movie post in the timeline. render builds a thumbnail URL and a playback URL from the
 * post's "s3filename" meta and loads the remote thumbnail. If it cannot use the remote thumbnail
 * and the post has a file on the device, it shows that file's MediaStore thumbnail and plays the
 * local path instead. Both URLs are kept in fields so that a tap on the thumbnail, recognised by
 * its "thumbnail" tag, can hand them to the video player. reset and onDetachedFromWindow clear the
 * image.
 */
package jp.sydatro.android.view.living;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.VideoPlayerActivity;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetMovie;
import jp.sydatro.android.util.FileSystem;

public class TweetMovieView extends PostTweetBaseView implements PostContentViewInterface, View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = TweetMovieView.class.getSimpleName();
	/**
	 * Set on every render. It is replaced by the first post file's path when the row falls back to
	 * the device file, so the player gets whatever source the thumbnail came from.
	 */
	private String mMovieUrl;
	private String mThumbUrl;


	// Constructor
	public TweetMovieView(Context context) {
		super(context);
		super.setContentView(R.layout.row_living_tweet_movie);
	}

	@Override
	public void onDetachedFromWindow() {
		// WNImageViewに対して内部で非同期の操作を行っているので、念のためnullを突っ込んでから
		// viewHolderにかえす
		WNImageView iv = (WNImageView) findViewById(R.id.movieImageView);
		iv.setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	@Override
	public void reset() {
		WNImageView iv = (WNImageView) findViewById(R.id.movieImageView);
		iv.setImageDrawable(null);
	}


	@Override
	public void render(Context context, Post model) {
		super.render(context, model);
		setMessage(model);

		// キャスト
		Tweet tweet = (Tweet)model;

		// 動画画像を遅延読み込み
		WNImageView iv = (WNImageView) findViewById(R.id.movieImageView);

		// 動画サムネイル画像のURLを生成
		mThumbUrl = Photo.getMovieThumbUrl(tweet.user_id, tweet.getMetaValueByKey("s3filename"));
		mMovieUrl = Photo.getMovieUrl(tweet.user_id, tweet.getMetaValueByKey("s3filename"));
		// The remote thumbnail is used only when its URL is non-empty and the tweet is not flagged
		// wasTemp. Otherwise the local file is tried, and if there is none, this render sets no
		// image.
		if (!mThumbUrl.isEmpty() && tweet.wasTemp == false) {
			PicassoBuilder.with(mContext)
				.load(mThumbUrl)
				.noFade()
				.config(Bitmap.Config.RGB_565)
				.into(iv);
		}
		else if(tweet.hasExistFile()){
			// Only the playback source switches to the local path; mThumbUrl keeps the built URL.
			mMovieUrl = tweet.postFiles[0].getPath();
			setImageFromPostFile(iv, (TweetMovie)tweet);
		}

		// The string tag lets onClick tell the thumbnail apart from the other views whose clicks
		// also arrive there.
		iv.setTag("thumbnail");
		iv.setOnClickListener(this);
	}
	/**
	 * Looks up the first post file's MediaStore video id. A negative id means no match, and the
	 * image view is left as it was. For a match, MINI_KIND asks for the small thumbnail.
	 */
	private void setImageFromPostFile(WNImageView iv, TweetMovie tweet){

		ContentResolver cr = mContext.getContentResolver();
		long id = FileSystem.getVideoIdFromFilePath(tweet.postFiles[0].getPath(), cr);
		if(id >= 0){
			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
        			cr,
                    id, MediaStore.Video.Thumbnails.MINI_KIND, null);

			iv.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles every click first; the thumbnail branch then opens the player
		// using the URLs stored by the last render.
		super.onClick(v);

		// The instanceof check keeps a null or non-String tag from reaching equals.
		if (v.getTag() instanceof String) {
			if (v.getTag().equals("thumbnail")) {
				Intent intent = new Intent(mContext, VideoPlayerActivity.class);
				intent.putExtra("movieUrl", mMovieUrl);
				intent.putExtra("thumbUrl", mThumbUrl);
				intent.putExtra("from", GlobalVars.From.TWEET);
				mContext.startActivity(intent);
			}
		}
	}
}
