/*
 * Shows a feed row for an album post: the base header and text, plus the cover image, the photo
 * count and an expiry date that appears only when the album can be bought. Tapping the open area
 * starts SchoolAlbumActivity with the album id, the title and the same formatted count and expiry
 * strings. These strings are kept in fields during render, so a click sends the values from the
 * last render.
 */
package jp.sydatro.android.view.school;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolAlbumActivity;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.util.Moment;

public class SchoolFeedAlbumView extends SchoolFeedBaseView{

    private String mQuantity;
    private String mExpireOn;
    public SchoolFeedAlbumView(final Context context) {
        super(context);
        // The album layout goes into the content container that the base constructor has already
        // inflated.
        super.setContentView(R.layout.row_school_feed_album);
    }
    @Override
    public void render(final Context context, final SchoolFeed feed){
        super.render(context, feed);

        ImageView coverImage = (ImageView) findViewById(R.id.cover_image);
        PicassoBuilder
                .with(mContext)
                .load(feed.album.cover_image_url)
                .noFade()
                .config(Bitmap.Config.RGB_565)
                .into(coverImage);

        // The count is formatted through a string resource and kept so that the click can pass the
        // same text along.
        mQuantity = mContext.getString(R.string.school_album_quantity, feed.album.quantity);
        TextView quantity = (TextView) findViewById(R.id.quantity);
        quantity.setText(mQuantity);

        if(feed.is_buyable){
            mExpireOn = mContext.getString(R.string.school_album_expire_on, Moment.jStringFromDate(feed.expire_on, false));
            TextView expireOn = (TextView) findViewById(R.id.expire_on);
            expireOn.setText(mExpireOn);
            expireOn.setVisibility(View.VISIBLE);
        }else{
            // Reset to null so a view bound again to a non-buyable feed does not pass on an older
            // expiry date.
            mExpireOn = null;
            findViewById(R.id.expire_on).setVisibility(View.GONE);
        }

        View albumOpen = findViewById(R.id.school_album_open);
        // A new listener is set on every render; it reads mFeed, which super.render has set, at
        // the time of the click.
        albumOpen.setOnClickListener(getClickListener());
    }
    private WNOnClickListener getClickListener(){
        return  new WNOnClickListener(mContext){
            @Override
            protected void onClickView(final View v) {
                Intent intent = new Intent(SchoolFeedAlbumView.this.mContext, SchoolAlbumActivity.class);
                // The album id is sent as a string under "album_id".
                intent.putExtra("album_id", String.valueOf(mFeed.album.id));
                intent.putExtra("title", mFeed.album.title);
                intent.putExtra("quantity", mQuantity);
                intent.putExtra("expire_on", mExpireOn);
                intent.putExtra("is_buyable", mFeed.is_buyable);
                SchoolFeedAlbumView.this.mContext.startActivity(intent);
            }
        };
    }
}
