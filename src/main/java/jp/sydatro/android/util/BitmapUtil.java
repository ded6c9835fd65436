/*
 * Static image helpers built on Android's Bitmap APIs: rotating camera output, rounding corners,
 * filling a background, shrinking by byte size, and converting to and from URL-safe Base64 JPEG
 * text. setBackGroundColor always recycles its input, and scaleBitmap does so when it shrinks the
 * image. Callers must therefore use only the returned bitmap afterwards.
 */
package jp.sydatro.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.loopj.android.http.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * カメラの回転を制御する
     * @param imageData オリジナル画像のデータ
     * @param orientation 回転角
     * @return 回転させて出力した画像
     */
    public static Bitmap rotatePicture(byte[] imageData, int orientation) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The options are left at their defaults, so the whole image is decoded at full size.
        Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, op);

        return rotatePicture(bm, orientation);
    }

    /**
     * カメラの回転を制御する
     * @param bm オリジナル画像のBitmap
     * @param orientation 回転角
     * @return 回転させて出力した画像
     */
    public static Bitmap rotatePicture(Bitmap bm, int orientation) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix mtx = new Matrix();
        // Rounds orientation to the nearest quarter turn and adds 90 degrees: 0 gives 90, 90 gives
        // 180 and 270 gives 360.
        mtx.postRotate(90 + 90 * Math.round(orientation / 90.0));
        System.gc();
        return Bitmap.createBitmap(bm, 0, 0, width, height, mtx, true);
    }

    /**
     * 角丸画像を作成する
     * @param context Android Context
     * @param resourceId リソースID
     * @param px 丸をつける半径
     * @return Bitmap 角丸にした画像
     */
    public static Bitmap getRoundedCornerBitmap(Context context,int resourceId, int px) {
        return getRoundedCornerBitmap(bitmapFromResource(context, resourceId), px);
    }

    /**
     * 角丸画像を作成する
     * @param bitmap Bitmap
     * @param px 丸をつける半径
     * @return Bitmap 角丸にした画像
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int px) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = px;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The gray fill only serves as a mask. SRC_IN then keeps the source pixels only where the
        // rounded rectangle was drawn, which leaves the corners transparent.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * ResourceId からBitmapを作成する
     * @param context
     * @param id
     * @return Bitmap
     */
    public static Bitmap bitmapFromResource(Context context, int id) {
        Resources r = context.getResources();
        return BitmapFactory.decodeResource(r, id);
    }

    /**
     * Bitmapを Base64 文字列にエンコードする
     * @param bitmap Bitmap
     * @return Base64文字列
     */
    public static String encodeBase64(Bitmap bitmap) {
        // Default limit of 5,000,000 bytes of JPEG data, checked before Base64 encoding.
        return encodeBase64(bitmap, 5_000_000);
    }

    /**
     * Bitmapを Base64 文字列にエンコードする
     * @param bitmap Bitmap
     * @return Base64文字列
     */
    public static String encodeBase64(Bitmap bitmap, int maxSize) {
        int rate = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, rate, baos);

        byte[] imageByte = baos.toByteArray();
        // Retries once, at quality 80, when quality 100 exceeds maxSize. The second result is used
        // whatever its size.
        if (imageByte.length > maxSize) {
            rate = rate - 20;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, rate, baos);

            imageByte = baos.toByteArray();
        }
        // decodeBase64 uses the same URL_SAFE flag, so text produced here decodes there.
        return Base64.encodeToString(imageByte, Base64.URL_SAFE);
    }

    /**
     * Base64文字列をBitmapにデコードする
     * @param base64 Base64文字列
     * @return Bitmap
     */
    public static Bitmap decodeBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.URL_SAFE);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * BitmapのBackGroundに色をつける
     * @param bitmap Bitmap
     * @return Bitmap
     */
    public static Bitmap setBackGroundColor(Bitmap bitmap, int color) {
        // The new bitmap keeps the input's size and config. The color is drawn first, so it shows
        // through the transparent areas of the input.
        Bitmap colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(colorBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        return colorBitmap;
    }

    /**
     * Bitmapを指定サイズに縮小する
     * @param bitmap Bitmap
     * @param maxSize byte
     * @return 縮小後Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap.getByteCount() > maxSize) {
            // Both operands are int, so the quotient is truncated before it becomes a double.
            // Example: 10,000,000 bytes over a 1,000,000 limit gives 10. The loop sets times to 2,
            // 4 and 8 and stops at 16, so each side is divided by 8.
            double dPage = bitmap.getByteCount() / maxSize;
            double times = 2;
            // dPage未満で最大の2の累乗（最小2）
            for (int num = 2; num < dPage; num *= 2) {
                times = num;
            }

            int width = (int) ((double) bitmap.getWidth() / times);
            int height = (int) ((double) bitmap.getHeight() / times);
            // Dividing each side by times cuts the byte count by about times squared. Passing
            // false turns off bilinear filtering.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            bitmap.recycle();
            return resizedBitmap;
        }
        return bitmap;
    }
}
