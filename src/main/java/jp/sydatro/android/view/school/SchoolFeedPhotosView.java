/*
 * Renders a school feed row as a tile grid of photos and, for buyable feeds, shows the shop area
 * with a formatted expiry date. Tapping a tile opens PhotoViewerActivity at that tile's position,
 * with downloads disabled and the feed's buyable flag passed along. The photo data comes from the
 * feed held by the base view.
 */
package jp.sydatro.android.view.school;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.view.TilePhotoView;
import jp.sydatro.android.view.TilePhotosView;

public class SchoolFeedPhotosView extends SchoolFeedBaseView implements View.OnClickListener {
    private static final String TAG = SchoolFeedPhotosView.class.getSimpleName();

    public SchoolFeedPhotosView(Context context) {
        super(context);
        setContentView(R.layout.row_school_feed_photos);
    }

    @Override
    public void render(Context context, SchoolFeed data) {
        super.render(context, data);

        final TilePhotosView tilePhotosView = (TilePhotosView) findViewById(R.id.tile_photos);
        // Passing this as the listener routes tile taps into onClick below.
        tilePhotosView.render(context, data.getPhotoUrls(), this);

        // 購入機能が有効の場合は有効期限表示を追加
        if (data.is_buyable) {
            findViewById(R.id.feed_shop_area).setVisibility(VISIBLE);
            TextView exp_tv = (TextView) findViewById(R.id.feed_photo_expire_on);
            exp_tv.setText(mContext.getString(R.string.school_album_expire_on, Moment.jStringFromDate(data.expire_on, false)));
            exp_tv.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v instanceof TilePhotoView) {
            final Intent intent = new Intent(mContext, PhotoViewerActivity.class);
            intent.putExtra("position", ((TilePhotoView) v).getPosition());

            // A one-photo feed sends a single URL and item code; larger feeds send parallel URL
            // and item-code lists plus a bottom counter, e.g. three photos give three-entry lists.
            if (mFeed.photos.size() == 1) {
                intent.putExtra("singleImageUrl", mFeed.photos.get(0).image_url);
                intent.putExtra("item_code", mFeed.photos.get(0).item_code);
            } else {
                intent.putStringArrayListExtra("fileUrls", mFeed.getPhotoUrls());
                intent.putStringArrayListExtra("itemCodes", mFeed.getItemCodes());
                intent.putExtra("has_bottom_counter", true);
            }

            // ダウンロードを無効化
            intent.putExtra("disableDownload", true);
            // 購入フラグを設定
            intent.putExtra("is_buyable", mFeed.is_buyable);
            mContext.startActivity(intent);
        } else {
            // Clicks on anything other than a photo tile are handled by the base view.
            super.onClick(v);
        }
    }
}
