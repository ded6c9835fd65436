/*
 * Single tile that loads a web URL through Picasso or a local file path as a resampled bitmap,
 * center-cropped, and remembers its index in the tile group for click handlers.
 */
package jp.sydatro.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.FileSystem;

public class TilePhotoView extends AppCompatImageView {
  private int mPosition = 0;

  public TilePhotoView(Context context) {
    super(context);
  }

  public TilePhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TilePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void render(Context context, final String url) {
    setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Any string starting with http, https included, counts as remote; anything else is read as a
    // file path.
    if(url.matches("http.*")) {
      Picasso.get().load(url).noFade().into(this);
    } else {
      try {
        Bitmap bitmap = FileSystem.getResampledBitmapFromFile(context, 500, new File(url), true);
        setImageBitmap(bitmap);
      } catch (IOException e) {
        ExceptionReport.log(e);
      }
    }
  }

  public void setPosition(final int position) {
    mPosition = position;
  }
  public int getPosition() {
    return mPosition;
  }
}
