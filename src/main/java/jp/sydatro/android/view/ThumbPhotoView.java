/*
 * Strip item that shows a photo thumbnail with a delete button at the top right. onMeasure makes
 * its width follow the photo's aspect ratio at the given height. The constructor loads the bitmap
 * by media id, adds the image and the close button, and then wires both to the fragment, which
 * must implement OnClickListener. Both views are tagged with the id, so the shared listener can
 * tell which photo was hit.
 */
package jp.sydatro.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.WNCommonUtil;

public class ThumbPhotoView extends FrameLayout {

    @SuppressWarnings({"unused", "HardCodedStringLiteral"})
    private static final String TAG = ThumbPhotoView.class.getSimpleName();

    private final int MP = LayoutParams.MATCH_PARENT;

    private Context  mContext;
    private Fragment mFragment;
    private long     mId;
    private WNImageButton closeButton;
    private ImageView imageView;

    /**
     * Stays 0 if the bitmap can't be loaded, and then the measured width shrinks to the margins
     * alone.
     */
    private double imageAspectRatio;

    /**
     * コンストラクタ
     * 画像のサムネイルを表示したい時に使ってください
     * TODO: setClickListener()を作って、サムネイル画像のsrcをtagとして与えるようにしたい
     */
    public ThumbPhotoView(Context context, Fragment fragment, long id) {

        super(context);

        mContext  = context;
        mFragment = fragment;
        mId       = id;

        setTag(mId);
        setImage();
        addCloseButton();
        // Must come after setImage and addCloseButton, because it needs both views to exist
        // already.
        setOnClickListener();
    }

    /**
     * 写真を表示します
     */
    private void setImage() {

        // Loads the thumbnail for mId through FileSystem. On null, imageView stays null and only
        // the close button is added.
        Bitmap bitmap = FileSystem.getThumbBitmapWithMatrixFromId(mContext, mId);
        if(bitmap == null) {
            return;
        }

        // アスペクト比を取得しておく
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        imageAspectRatio = (double) width / height;

        // 写真の外枠の左右に、マージンを取りたい
        int margin = WNCommonUtil.convertDpToPixel((Activity) mContext, 10) / 2;

        imageView = new ImageView(mContext);

        // 高さ方向のmarginはここでは設定せず、幅方向のmarginだけ設定している
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(MP, MP, Gravity.BOTTOM|Gravity.LEFT);
        imageViewLayoutParams.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(imageViewLayoutParams);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.border_thumb_with_shadow);
        imageView.setImageBitmap(bitmap);
        imageView.setTag(mId);

        addView(imageView);
    }

    private void addCloseButton() {

        closeButton = new WNImageButton(mContext);
        closeButton.setImageResource(R.drawable.btn_post_delete_off);
        closeButton.setPadding(0, 0,  0, WNCommonUtil.convertDpToPixel((Activity) mContext, 4));
        closeButton.setBackground(null);
        closeButton.setTag(mId);

        int size = WNCommonUtil.convertDpToPixel((Activity) mContext, 30);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP|Gravity.RIGHT);
        layoutParams.setMargins(0, 0, 8, 0);
        closeButton.setLayoutParams(layoutParams);

        addView(closeButton);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int margin = WNCommonUtil.convertDpToPixel((Activity) mContext, 10) / 2; // ImageViewに適用するマージンのサイズ(px)
        int frameMargin = 10; // FrameLayoutのマージン（画像のシャドウが切れないようにするため）

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a height of 300 px and a ratio of 0.75 give (300 - 10) * 0.75 = 217 px after
        // truncation. The spec then adds 20 px and both side margins.
        int itemWidth  = (int)((sizeHeight - frameMargin) * imageAspectRatio);

        // View自身の計測をする
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth + (frameMargin * 2) + margin * 2, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }

  public void setOnClickListener() {
    // When the image failed to load, neither view gets the fragment as its listener, so the close
    // button is not wired to the fragment either.
    if(imageView == null) {
      return;
    }
    imageView.setOnClickListener((OnClickListener) mFragment);
    closeButton.setOnClickListener((OnClickListener) mFragment);
  }
}
