/*
 * Strip item that shows a video's MediaStore mini thumbnail with a centered play icon and a delete
 * button at the top right. The constructor loads the bitmap, records its aspect ratio and adds the
 * children; onMeasure later uses that ratio to derive the width from the available height. Clicks
 * on the play icon and the delete button both go to the supplied fragment, which must implement
 * View.OnClickListener, and each view carries the media id as its tag. The context must be an
 * Activity because every dp conversion casts it.
 */
package jp.sydatro.android.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.WNCommonUtil;

public class ThumbMovieView extends FrameLayout {

    @SuppressWarnings({"unused", "HardCodedStringLiteral"})
    private static final String TAG = ThumbMovieView.class.getSimpleName();

    private Context mContext;
    private Fragment mFragment;
    private long mId;
    /**
     * Width divided by height of the thumbnail. It stays 0 when no thumbnail is found, so
     * onMeasure then gives a width made of margins only.
     */
    private double imageAspectRatio;

    /**
     * コンストラクタ
     * ビデオのサムネイルを表示したい時に使ってください
     * TODO: setClickListener()を作って、サムネイル画像のsrcをtagとして与えるようにしたい
     */
    public ThumbMovieView(Context context, Fragment fragment, long id) {

        super(context);

        mContext  = context;
        mFragment = fragment;
        mId       = id;

        // setImage runs before addCloseButton, so the close button is added last and draws above
        // the image and the play icon.
        setTag(mId);
        setImage();
        addCloseButton();
    }

    /**
     * 写真を表示します
     */
    private void setImage() {

        // mIdからbitmapを取得する
        ContentResolver crThumb = mContext.getContentResolver();
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(crThumb, mId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        // With no thumbnail, no image or play icon is added; only the close button follows.
        if(bitmap == null) {
            return;
        }

        // アスペクト比を取得しておく
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        imageAspectRatio = (double) width / height;

        // 写真の外枠の左右に、マージンを取りたい
        int margin = WNCommonUtil.convertDpToPixel((Activity) mContext, 10) / 2;

        ImageView imageView = new ImageView(mContext);

        // 高さ方向のmarginはここでは設定せず、幅方向のmarginだけ設定している
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM|Gravity.LEFT);
        imageViewLayoutParams.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(imageViewLayoutParams);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.border_thumb_with_shadow);
        imageView.setImageBitmap(bitmap);

        /*
         動画のアイコンを作成 (View追加の順番，及びサイズは微妙に重要なので注意)
         TODO: 動画アイコンもどうにかしてSVGにしたい
         */
        ImageView movieIcon = new ImageView(mContext);
        FrameLayout.LayoutParams movieIconLayoutParams = new FrameLayout.LayoutParams(100, 100, Gravity.CENTER);
        movieIcon.setLayoutParams(movieIconLayoutParams);

        movieIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        movieIcon.setBackgroundResource(R.drawable.btn_moviestart);
        movieIcon.setTag(mId);
        movieIcon.setOnClickListener((View.OnClickListener) mFragment);

        // View追加
        addView(imageView);
        // Added after the image so the play icon draws on top of it; its 100 by 100 size is in raw
        // pixels, not dp.
        addView(movieIcon);
    }

    private void addCloseButton() {

        WNImageButton imageButton = new WNImageButton(mContext);
        imageButton.setImageResource(R.drawable.btn_post_delete_off);
        imageButton.setPadding(0, 0,  0, WNCommonUtil.convertDpToPixel((Activity) mContext, 4));
        imageButton.setBackground(null);
        imageButton.setTag(mId);

        int size = WNCommonUtil.convertDpToPixel((Activity) mContext, 30);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP|Gravity.RIGHT);
        // The right margin of 8 is in raw pixels, not dp.
        layoutParams.setMargins(0, 0, 8, 0);
        imageButton.setLayoutParams(layoutParams);
        imageButton.setOnClickListener((View.OnClickListener) mFragment);

        addView(imageButton);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int margin = WNCommonUtil.convertDpToPixel((Activity) mContext, 10) / 2; // ImageViewに適用するマージンのサイズ(px)
        int frameMargin = 10; // FrameLayoutのマージン（画像のシャドウが切れないようにするため）

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a height of 200 px and a ratio of 1.5 give (200 - 10) * 1.5 = 285 px for the
        // image. The final width then adds 20 px of frame margin and twice the side margin.
        int itemWidth  = (int)((sizeHeight - frameMargin) * imageAspectRatio);

        // View自身の計測をする
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth + (frameMargin * 2) + margin * 2, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }
}
