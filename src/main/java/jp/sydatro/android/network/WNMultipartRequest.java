/*
 * Sends files and form fields to the API as one multipart body, built on a CountingMultipartEntity
 * that is given the progress listener. The constructor builds the whole body at once: file parts
 * first, with large JPEGs replaced by smaller copies, then one text part per parameter. Volley
 * then reads the content type and the bytes from that prebuilt entity. The files are therefore
 * read and resampled when the request is created, not when it is sent.
 */
package jp.sydatro.android.network;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.lib.ExceptionReport;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Volleyでマルチパートのリクエストを実行するための拡張WNStringRequest
 *
 */
public class WNMultipartRequest extends WNStringRequest {

    private Context mContext;
    private MultipartEntity entity;

    /** パート名 */
    private static final String FILE_PART_NAME = "uploaded_asset";
    private final File[] mFilesPart;
    private final Map<String, String> mRequestParameters;

    /**
     * コンストラクタ
     *
     * @param context
     * @param method
     * @param apiName
     * @param requestParameters
     * @param filePart
     * @param listener
     * @param errorListener
     */
    public WNMultipartRequest(Context context, int method, String apiName,
                              Map<String, String> requestParameters, File[] filePart, Response.Listener<String> listener,
                              Response.ErrorListener errorListener, CountingMultipartEntity.ProgressListener progressListener) {
        super(method, apiName, requestParameters, listener, errorListener);
        mContext = context;
        mFilesPart = filePart;
        mRequestParameters = requestParameters;
        // The entity must exist before buildMultipartEntity runs, because both part builders add
        // to it.
        entity = new CountingMultipartEntity(progressListener);
        buildMultipartEntity();
    }



    /**
     * マルチパートのリクエストを作成する
     */
    private void buildMultipartEntity() {
        setFileBody();
        setStringBody();
    }

    /**
     * ファイル形式のリクエストを作成する
     */
    private void setFileBody() {
        if(mFilesPart == null) return;

        // Parts are named uploaded_asset1, uploaded_asset2, and so on. Null entries are skipped
        // without using a number. If a resample fails, the original file is sent under its number.
        int i = 1;
        for (File file : mFilesPart) {
            if(file == null) continue;

            // Matching is case-sensitive, so a name ending in .JPG is sent unchanged; only .jpg
            // paths are resampled.
            if (file.getPath().matches(".*.jpg")) {
                try {
                    entity.addPart(
                            FILE_PART_NAME + Integer.toString(i),
                            new FileBody(getResampledJpeg(FILE_PART_NAME + Integer.toString(i), file)));
                } catch (IOException e) {
                    ExceptionReport.log(e);
                    entity.addPart(FILE_PART_NAME + Integer.toString(i), new FileBody(file));
                }
            } else {
                entity.addPart(FILE_PART_NAME + Integer.toString(i), new FileBody(file));
            }
            i++;
        }
    }

    /**
     * 画像サイズを小さくしたものを取得
     * @param uploadFileName 出力するファイル名
     * @param file 元ファイル
     * @return リサンプリングした画像
     * @throws IOException
     */
    private File getResampledJpeg(String uploadFileName, File file) throws IOException {
        final int IMAGE_MIN_WIDTH = 1500;
        Uri uri = Uri.fromFile(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this reads only the image size into options and decodes no
        // pixels.
        BitmapFactory.decodeFile(file.getPath(), options);

        float imageScaleWidth = (float) options.outWidth / IMAGE_MIN_WIDTH;
        float imageScaleHeight = (float) options.outHeight / IMAGE_MIN_WIDTH;
        // The file is kept as it is unless both sides exceed 3000 pixels, twice 1500.
        if(imageScaleWidth <= 2 || imageScaleHeight <= 2) return file;

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // The sample size is the largest power of two not above the smaller ratio rounded down. A
        // 6000 x 4500 image gives ratios 4.0 and 3.0, so sc is 3 and inSampleSize is 2, and it
        // decodes at 3000 x 2250. Both ratios exceed 2, so sc is at least 2 and the loop always
        // sets a size.
        int sc = (int) Math.floor(imageScaleWidth > imageScaleHeight ? imageScaleHeight : imageScaleWidth);
        for(int i = 2; i <= sc; i *= 2) {
            options2.inSampleSize = i;
        }
        ContentResolver cr = mContext.getContentResolver();
        // The pixels are read through the content resolver from a file URI built from the same
        // file.
        InputStream input = cr.openInputStream(uri);
        Bitmap resampleBmp;
        try {
            resampleBmp = BitmapFactory.decodeStream(input, null, options2);
        } finally {
            input.close();
        }

        // The copy goes under GlobalVars.sdcardFolder, named after its part (for example
        // uploaded_asset1.jpg), at JPEG quality 85, and overwrites any earlier file of that name.
        String imgPath = GlobalVars.sdcardFolder + "/" + uploadFileName + ".jpg";
        FileOutputStream fos = new FileOutputStream(imgPath);
        resampleBmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        fos.close();
        // The bitmap is recycled once written, since only the file is sent.
        resampleBmp.recycle();

        return new File(imgPath);
    }


    /**
     * 文字列形式のリクエストを作成する
     */
    private void setStringBody() {
        // Without parameters the body holds only file parts.
        if(mRequestParameters == null) return;

        try {
            for (Map.Entry<String, String> param : mRequestParameters.entrySet()) {
                // Each value becomes a UTF-8 text part named by its key.
                entity.addPart(param.getKey(), new StringBody(param.getValue(), StandardCharsets.UTF_8));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the boundary chosen by the entity, so it must come from the
        // same entity that getBody writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, files included, is held in memory as one byte array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // If writing fails, the request fails instead of sending a partial body.
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
    }
}
