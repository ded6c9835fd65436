/*
 * Shows a single-photo post. render loads the remote photo, or, when the post's photo URL is
 * empty, decodes the first post file on the device. It then tags the image with the post. A tap on
 * the image opens the photo viewer at position 0, unless the post has no tweet_id yet. Clicks on
 * any other view go to the base class. reset and onDetachedFromWindow clear the image.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.TweetPhoto;
import jp.sydatro.android.util.FileSystem;

public class TweetPhotoView extends PostTweetBaseView implements PostContentViewInterface, View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = TweetPhotoView.class.getSimpleName();


    // Constructor
	public TweetPhotoView(Context context) {
		super(context);
		super.setContentView(R.layout.row_living_tweet_photo);
	}


	@Override
	public void onDetachedFromWindow() {
		// WNImageViewに対して内部で非同期の操作を行っているので、念のためnullを突っ込んでから
		// viewHolderにかえす
		WNImageView iv = (WNImageView) findViewById(R.id.photoImageView);
		iv.setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	@Override
	public void reset() {
		WNImageView iv = (WNImageView) findViewById(R.id.photoImageView);
		iv.setImageDrawable(null);
	}


	@Override
	public void render(Context context, Post model) {
		super.render(context, model);
		setMessage(model);

		// キャスト
		TweetPhoto tweet = (TweetPhoto)model;

		// 写真部分をセット
		WNImageView iv = (WNImageView) findViewById(R.id.photoImageView);
		String url = tweet.getPhotoUrl();
		// An empty URL selects the local-file branch. resize(800, 800) with centerCrop produces an
		// 800 by 800 square cut from the middle of the photo; Picasso needs resize before
		// centerCrop.
		if(!url.equals("")){
			PicassoBuilder.with(mContext).load(url)
			.resize(800, 800)
			.centerCrop()
			.into(iv);

		}else{
			// ポストファイルから画像表示
			try {
				// The local branch needs postFiles and its first entry to be non-null. An
				// IOException while decoding is reported, and no image is set.
				if(tweet.postFiles != null && tweet.postFiles[0] != null){
					Log.i(TAG,"toResample");
					iv.setImageBitmap(FileSystem.getResampledBitmapFromFile(mContext, 600,tweet.postFiles[0], true));
				}
			} catch (IOException e) {
				ExceptionReport.log(e);
			}
		}

		// The tag carries the post so that onClick can read its tweet_id and pass it to the
		// viewer.
		iv.setTag(model);
		iv.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Only the photo itself opens the viewer; every other view falls through to the base
		// class.
		if (v.getId() == R.id.photoImageView) {
			// ツイートをセット
			TweetPhoto tweet = (TweetPhoto) v.getTag();

			if (tweet.tweet_id == null) {
				// まだ投稿IDが無い場合は何もしないで終了する
				return;
			}

			Intent intent = new Intent(mContext, PhotoViewerActivity.class);
			intent.putExtra("tweet", tweet);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}
		else {
			super.onClick(v);
		}
	}

}
