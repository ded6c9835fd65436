/*
 * Shows a feed row for a movie post: on top of the base rendering, it shows the first movie's
 * thumbnail and makes it tappable. A tap on the thumbnail opens the video player when the movie
 * can be played. Otherwise, when is_master is set, it asks for confirmation and then opens the
 * movie-plus page for a result. In the remaining case it shows an information dialog. Clicks from
 * the base's share and shop controls still reach super.onClick, because the thumbnail is marked by
 * its "thumbnail" tag.
 */
package jp.sydatro.android.view.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.VideoPlayerActivity;
import jp.sydatro.android.activity.school.SchoolMoviePlusActivity;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.model.school.SchoolMovie;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;

public class SchoolFeedMovieView extends SchoolFeedBaseView implements View.OnClickListener{
    private static final String TAG = SchoolFeedMovieView.class.getSimpleName();
    public SchoolFeedMovieView(final Context context){
        super(context);
        super.setContentView(R.layout.row_school_feed_movie);
    }

    @Override
    public void onDetachedFromWindow() {
        ((WNImageView) findViewById(R.id.movieImageView)).setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    /**
     * Does nothing; there is no state to clear before the next render.
     */
    @Override
    public void reset(){
    }

    /**
     * 内容を描画
     */
    @Override
    public void render(Context context, final SchoolFeed feed){
        super.render(context, feed);

        // 動画
        if(feed.getFirstMovie() == null){
            // Without a movie, the tag and listener are cleared so a view that was bound earlier
            // to a movie feed no longer starts playback.
            View thumb = findViewById(R.id.movieImageView);
            thumb.setTag(null);
            thumb.setOnClickListener(null);
            return;
        }

        WNImageView iv = (WNImageView) findViewById(R.id.movieImageView);
        // thumb_url must be non-null; an empty value skips the load.
        if (!mFeed.getFirstMovie().thumb_url.equals("")) {
            PicassoBuilder
                    .with(mContext)
                    .load(mFeed.getFirstMovie().thumb_url)
                    .noFade()
                    .config(Bitmap.Config.RGB_565)
                    .into(iv);
        }
        // This tag is the marker that onClick checks to route the tap to playback.
        iv.setTag("thumbnail");
        iv.setOnClickListener(this);
        
    }

    /**
     * onClick関数
     */
     @Override
     public void onClick(final View v){
         // The instanceof check keeps the comparison to String tags; any other click goes to the
         // base handler.
         if(v.getTag() instanceof String && v.getTag().equals("thumbnail")){
             final SchoolMovie movie = mFeed.getFirstMovie();
             // movie is non-null here because the thumbnail tag and listener are set only when a
             // first movie exists.
             if(movie.can_play){
                         Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                         intent.putExtra("movieUrl", movie.movie_url);
                         intent.putExtra("thumbUrl", movie.thumb_url);
                         intent.putExtra("from", GlobalVars.From.SCHOOL);
                         mContext.startActivity(intent);
             }else if(movie.is_master){
                //再生できない場合、動画プラスの詳細へ誘導する
                WNConfirmDialog.show(
                        mContext,
                        movie.movie_plus_title,
                        movie.movie_plus_message,
                        "詳細を見る",
                        "キャンセル",
                        new WNEventListener(mContext, new WNEventListenerInterface() {
                            @Override
                            public void onSuccess(Object object) {
                                // mContext must be an Activity so the movie-plus page can return
                                // its result.
                                Intent intent = SchoolMoviePlusActivity.createIntent(mContext, movie.movie_plus_url, mFeed.cls_id);
                                ((Activity) mContext).startActivityForResult(intent, 200);
                            }
                            @Override
                            public void onError(String errorMessage, Object response) {
                            }
                        })
                );
            }else{
                 //動画プラスの案内のみ表示
                 WNAlertDialog.show(
                         mContext,
                         movie.movie_plus_title,
                         movie.movie_plus_message);
             }
        }else{
             // The share button and the shop link are handled by the base class.
             super.onClick(v);
        }

    }

}
