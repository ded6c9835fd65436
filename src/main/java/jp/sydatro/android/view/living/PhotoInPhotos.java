/*
 * One photo tile within a multi-photo post. The constructor inflates the tile layout and keeps the
 * context; render loads either a remote URL or a local file into the image view. Detaching clears
 * the drawable.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.util.FileSystem;

/**
 * 複数枚の写真をセットで投稿する際の1枚分のイメージViewです
 * 基点のViewは、view_photo_in_photos.xmlです
 */
public class PhotoInPhotos extends LinearLayout {
	@SuppressWarnings("unused")
	private static final String TAG = PhotoInPhotos.class.getSimpleName();

	private Context mContext;

	public PhotoInPhotos(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_photo_in_photos, this);
		mContext = context;
	}

	@Override
	public void onDetachedFromWindow() {
		WNImageView iv = (WNImageView) findViewById(R.id.photoImageView);
		// Drops this view's reference to the loaded bitmap while off screen; the next render sets
		// an image again.
		iv.setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	public void render(String url) {
		WNImageView iv = (WNImageView) findViewById(R.id.photoImageView);

		// matches() tests the whole string, so any value starting with http (http or https) is
		// fetched and resized and cropped to 800x800. Anything else is read as a local file path.
		if (url.matches("http.*")) {
			PicassoBuilder.with(mContext).load(url).resize(800, 800).centerCrop().into(iv);
		} else {
			int sizePx = 500;
			// Local files are resampled to 500 px; on IOException the error is logged and the
			// image is cleared.
			try {
				iv.setImageBitmap(FileSystem.getResampledBitmapFromFile(mContext, sizePx, new File(url), true));
			} catch (IOException e) {
				ExceptionReport.log(e);
				iv.setImageDrawable(null);
			}
		}
	}
}
