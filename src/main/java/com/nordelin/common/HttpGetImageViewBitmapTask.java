/*
 * Downloads an image from a URL on an AsyncTask background thread into a file in the app's cache
 * directory, then on the main thread decodes that file into the given ImageView. The file is named
 * by Utils.sha1 of the URL, so if that file already exists no network access takes place. A new
 * image is first decoded for its bounds only, then decoded again with a power-of-two sample size
 * when it exceeds twice the screen size in both dimensions, and then re-encoded into the file for
 * onPostExecute to read.
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Utils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpGetImageViewBitmapTask extends AsyncTask<String, Void, File> {
    private Context mContext;
    private ImageView mImageView;

    public HttpGetImageViewBitmapTask(Context context, ImageView imageView) {
        mContext = context;
        mImageView = imageView;
    }

    @Override
    protected File doInBackground(String... urls) {
        InputStream is = null;
        OutputStream output = null;
        File cacheFile = null;
        try {
            // The existence check below treats any file with this name as a complete image, which
            // is why the catch deletes a partly written one.
            cacheFile = new File(mContext.getCacheDir(), Utils.sha1(urls[0]));
            if (!cacheFile.exists()) {
                final URL url = new URL(urls[0]);
                final URLConnection conection = url.openConnection();
                conection.connect();
                is = new BufferedInputStream(url.openStream(), 8192);
                final Point p = DeviceUtils.getDeviceDimensions(mContext);
                Bitmap bitmap;
                final BitmapFactory.Options meta = new BitmapFactory.Options();
                meta.inJustDecodeBounds = true;
                // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
                // returned; the stream is used up, so a fresh one is opened for the real decode.
                bitmap = BitmapFactory.decodeStream(is, null, meta);
                is.close();
                is = new BufferedInputStream(url.openStream(), 8192);
                // Ratios of image size to screen size; for example a 4320 x 7680 image on a 1080 x
                // 1920 screen gives 4.0 and 4.0.
                final float imageScaleWidth = (float) meta.outWidth / (float) p.x;
                final float imageScaleHeight = (float) meta.outHeight / (float) p.y;
                Log.w(" " + imageScaleWidth + " " + imageScaleHeight);
                if (imageScaleWidth > 2 && imageScaleHeight > 2) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The smaller ratio, floored, caps the sample size, and the loop keeps the
                    // largest power of two not above it. Ratios 4.0 and 4.0 give inSampleSize 4;
                    // ratios 5.3 and 3.7 floor to 3 and give 2.
                    final int imageScale = (int) Math.floor((imageScaleWidth > imageScaleHeight ? imageScaleHeight : imageScaleWidth));
                    for (int i = 2; i <= imageScale; i *= 2) {
                        options.inSampleSize = i;
                    }
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } else {
                    bitmap = BitmapFactory.decodeStream(is);
                }
                output = new FileOutputStream(cacheFile);
                final String extension = MimeTypeMap.getFileExtensionFromUrl(urls[0]);
                // A JPEG MIME type is re-encoded at quality 82. Any other type, including an
                // unknown one, is written as PNG, which is lossless, so its quality value has no
                // effect.
                if (extension != null) {
                    final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if ("image/jpeg".equals(mimeType)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 82, output);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    }
                }
                output.close();
                is.close();
            }
            return cacheFile;
        } catch (final Exception e) {
            Log.e(ErrorCode.NETWORK_ERROR, e);
            // output is non-null only once the cache file has been opened for writing, so only a
            // file this call began writing is deleted, and a later run downloads again.
            if (output != null) {
                cacheFile.delete();
            }
            return null;
        } finally {
            closeQuietly(output);
            closeQuietly(is);
        }
    }

    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(File cache) {
        // A null result means the download or encoding failed, and the view keeps its current
        // image.
        if (cache != null) {
            final Bitmap bitmap = BitmapFactory.decodeFile(cache.getAbsolutePath());
            mImageView.setImageBitmap(bitmap);
        }
    }
}
