/*
 * Shows a multi-photo post as tiles. render builds a list of photo URLs: the device file paths
 * when the "photo_ids" meta is empty, otherwise one large-size URL for each entry of
 * "s3filenames". It hands the list to a TilePhotosView sized to the screen width. A tap on a tile
 * opens the photo viewer at that tile's position, passing the whole tweet when the post has no
 * local files and the URL list when it does. mTweet and mPhotoUrls are shared between render and
 * onClick, so a click always uses the most recently rendered post.
 */
package jp.sydatro.android.view.living;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.view.TilePhotoView;
import jp.sydatro.android.view.TilePhotosView;

public class TweetPhotosView extends PostTweetBaseView implements PostContentViewInterface, View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = TweetPhotosView.class.getSimpleName();

	/**
	 * A new list is made on each render, so a list already handed to a tile view or an intent is
	 * never changed afterwards.
	 */
	private ArrayList<String> mPhotoUrls = new ArrayList<String>();
	private Tweet mTweet;

	// Constructor
	public TweetPhotosView(Context context, ViewGroup container) {
		super(context);
		super.setContentView(R.layout.row_living_tweet_photos);
	}


	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	@Override
	public void reset() {
		// Clears only the message text; the tile images are left to TilePhotosView.
		setMessage("");
	}


	@Override
	public void render(Context context, Post model) {
		super.render(context, model);
		setMessage(model);

		mPhotoUrls = new ArrayList<String>();
		mTweet = (Tweet)model;
		// Splitting "" on "," yields a single empty element, not an empty array, so the
		// photoIds[0] check is what actually detects missing ids.
		String[] photoIds = mTweet.getMetaValueByKey("photo_ids").split(",");
		String[] s3filenames = mTweet.getMetaValueByKey("s3filenames").split(",");
		if (photoIds.length == 0 || photoIds[0].equals("")) {//ローカルの場合
			if(mTweet.postFiles != null){
				for(int i=0; i<mTweet.postFiles.length; i++){
					mPhotoUrls.add(mTweet.postFiles[i].getPath());
				}
			}
		}
        else{
            // The number of URLs follows "s3filenames", not "photo_ids". For example,
            // "a.jpg,b.jpg" gives two URLs of size "l".
            for (String s3filename : s3filenames) {
                String url = Photo.getUrl(mTweet.user_id, s3filename, "photo", "l");
                mPhotoUrls.add(url);
            }
        }



        TilePhotosView photosView = (TilePhotosView) findViewById(R.id.tweet_photos);
        photosView.render(context, mPhotoUrls, this);
        // The cast requires the row's context to be an Activity, otherwise it throws
        // ClassCastException. With a width of 1080 the tiles are 1080 high for up to 4 photos and
        // 972 high for 5 or more.
        int displayWidth = WNCommonUtil.getDisplayWidth((Activity) mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayWidth, calcHeight(displayWidth));
        photosView.setLayoutParams(lp);
    }


	/**
	 * Keeps the grid square for up to 4 photos and uses 0.9 of the width for 5 or more; the int
	 * cast truncates, for example 1079 × 0.9 = 971.1 becomes 971.
	 */
	private int calcHeight(int displayWidth) {
        double ratio = 1;
        if (mPhotoUrls.size() >= 5) //5枚以上の場合は高さを幅の0.9倍に
            ratio = 0.9;
        
		return (int) (displayWidth * ratio);
	}


	@Override
	public void onClick(View v) {
		if (v instanceof TilePhotoView) {
			Intent intent = new Intent(mContext, PhotoViewerActivity.class);
			TilePhotoView photoView = (TilePhotoView) v;
			intent.putExtra("position", photoView.getPosition() );
			intent.putExtra("has_top_counter", true);
			// Without local files, the viewer gets the tweet and builds the photos itself; with
			// local files, it gets the path list collected by render.
			if (mTweet.postFiles == null || mTweet.postFiles.length == 0) {
				intent.putExtra("tweet", mTweet);
			}
			else {
				intent.putStringArrayListExtra("fileUrls", mPhotoUrls);
			}
			mContext.startActivity(intent);
		}
		else {
			super.onClick(v);
		}
	}

}
