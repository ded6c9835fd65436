/*
 * Static helpers for Android media storage. They write bitmaps as JPEG or PNG into folders from
 * GlobalVars, register written images and videos in MediaStore, and map between MediaStore ids,
 * content URIs and file paths. They also decode bitmaps at a reduced size with an EXIF-derived
 * rotation or flip matrix, and read video durations and thumbnails. Image and video collections
 * switch between external and internal storage depending on whether external storage is mounted.
 * Other helpers create folders with a .nomedia marker, delete trees, copy assets and build
 * multipart upload parts.
 */
package jp.sydatro.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;

import com.squareup.picasso.Transformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.lib.ExceptionReport;

import lombok.Value;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

public class FileSystem {


    private static final String TAG = "FileSystem";

    /**
     * The only instance state, set by the constructor; only getMediaPathById reads it, while every
     * static helper takes its own Context or ContentResolver.
     */
    private ContentResolver mContentResolver;
    /**
     * A projection with a single file-path column, so getString(0) on a cursor built from it
     * yields the path.
     */
    private static String[] mediaColumns = {
            MediaColumns.DATA};


    private static final int jpegQuality = 90;
    private static final int PNG_QUALITY = 100;

    /**
     * Returned by path2id and the movie lookups when nothing is found; the registration methods
     * return a literal -1, the same value.
     */
    private static final int INVALID_ID = -1;

    public static final String FILE_PART_NAME = "uploaded_asset";
    public static final String MEDIA_TYPE_JPEG = "image/jpeg";

    public static final int MEDIA_TYPE_PHOTO = 1;
    public static final int MEDIA_TYPE_MOVIE = 2;

    /**
     * Immutable pair generated by Lombok with an all-arguments constructor and getters; a failed
     * lookup is represented as id INVALID_ID with duration 0.
     */
    @Value
    public static class MovieProperties {
        private final long id;
        private final long duration;
    }

    public FileSystem(Context context) {
        mContentResolver = context.getContentResolver();
    }


    /**
     * Encodes the bitmap as JPEG at quality 90 to GlobalVars.sdcardFolder + photoName, with the
     * name appended directly. It then stamps the EXIF date and returns the new MediaStore id, or
     * -1 when the insert gives no URI.
     */
    public static long savePhotoData(Context context, String photoName, Bitmap input) throws Exception {
        FileOutputStream fosout = null;
        try {
            String fname = GlobalVars.sdcardFolder + photoName;

            fosout = new FileOutputStream(fname);
	        input.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fosout);
	        // The stream is closed before modifyExif so the whole JPEG is on disk when
	        // ExifInterface reads and rewrites it.
	        fosout.close();

	        modifyExif(fname);

	        return registAndroidDB(context,fname,"image/jpeg");
        } catch (FileNotFoundException nofile) {
            // ファイルがない場合、フォルダを作成してから再度保存
            File folder = new File(GlobalVars.sdcardFolder);
            // mkdirs also creates missing parents; its boolean result is not checked, so the
            // retried save's outcome is what the caller gets.
            folder.mkdirs();
                return savePhotoData(context, photoName, input);

        } catch (Exception e) {
            ExceptionReport.log(e);
            // On this path the stream may still be open, since the success path closes it above;
            // the original exception is rethrown after logging.
            if (fosout != null) fosout.close();
            throw e;
        }
    }

    /**
     * Sets the EXIF DateTime tag to the current Moment timestamp. An IOException is only logged,
     * so savePhotoData still registers the file.
     */
    private static void modifyExif(String filename){

        try {
            String timestamp = Moment.getFormattedCurrentTimestamp();
            ExifInterface exif = new ExifInterface(filename);
            exif.setAttribute(ExifInterface.TAG_DATETIME, timestamp);
            exif.saveAttributes();
        } catch (IOException e) {
            ExceptionReport.log(e);
        }
    }


    /**
     * The context is not used; the fixed name tmp.jpg means each call overwrites the previous
     * temporary JPEG.
     */
    public static String saveTemporaryJpg(Context context, Bitmap bitmap) throws Exception {
        return saveTemporaryFile(bitmap, "tmp.jpg");
    }

    /**
     * Writes a JPEG at quality 90 into the temporary folder and returns its full path. An
     * IOException is only logged and reported, and fname is already set by then, so the path is
     * returned either way.
     */
    public static String saveTemporaryFile(Bitmap work_bitmap, String filename) {
        FileOutputStream fosout = null;
        String fname = null;
        try {
            // 一時フォルダにファイル保存する
            tmpFolderCheck();
            fname = GlobalVars.sdcardTmpFolder + filename;

            fosout = new FileOutputStream(fname);
            work_bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fosout);
            fosout.close();
        } catch (IOException e) {
            ExceptionReport.log(e);
            IOUtils.closeQuietly(fosout);
            WNTracker.sendException("saveTemporaryFile is failed");
        }
        return fname;
    }

    /**
     * Writes the bitmap as PNG; PNG is lossless, so the quality value has no effect. A
     * FileNotFoundException is printed and reported rather than thrown, and the finally block
     * closes the stream in every case.
     */
    public static void savePngFile(Bitmap work_bitmap, String pngFilePath) {
        FileOutputStream fosout = null;

        try {
            try {
                // Parent folders and a .nomedia marker are created only when the target file is
                // missing; an existing file is simply overwritten.
                if (!new File(pngFilePath).exists()) {
                   createNewdirectoryFromFilePath(pngFilePath);
                }
                fosout = new FileOutputStream(pngFilePath);
                work_bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, fosout);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                WNTracker.sendException("savePngFile is failed");
            }
        } finally {
            IOUtils.closeQuietly(fosout);
        }
    }

    /**
     * Uses mkdir, not mkdirs, so the parent of the temporary folder must already exist. The
     * .nomedia marker tells the media scanner to skip the folder, which keeps temporary images out
     * of the gallery.
     */
    private static void tmpFolderCheck() {
        File tmpdir = new File(GlobalVars.sdcardTmpFolder);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }

        File noMedia = new File(tmpdir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                ExceptionReport.log(e);
            }
        }

    }

    /*
     *
     *   AndroidDBに登録
     *
     */
    public static long registAndroidDB(Context context,String fname,String outputFormat) {
        // Inserts a row pointing at an existing file and reads the new row back to get its _ID. It
        // returns -1 when the provider refuses the insert.
        ContentValues cv = new ContentValues();

        // 登録
        ContentResolver crInsert = context.getContentResolver();
        cv.put(ImageColumns.MIME_TYPE, outputFormat);
        // DATE_TAKEN is stored in milliseconds but DATE_MODIFIED in seconds; for a clock reading
        // of 5000 ms these store 5000 and 5.
        cv.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        cv.put(ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        cv.put(ImageColumns.DATA, fname);

        // The target collection follows isSdcard: external when storage is mounted, otherwise
        // internal.
        Uri uri = crInsert.insert(getImageContentUri(), cv);

        if (uri == null) {
            return -1;
        }

        // 登録結果
        Cursor cursor = crInsert.query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return  cursor.getLong(cursor.getColumnIndexOrThrow(ImageColumns._ID));
        } finally {
            cursor.close();
        }

    }




    /*
     *
     *   動画をAndroidDBに登録
     *
     *   return 登録したID
     *   エラー時 -1
     *
     */
    public static long registVideoToAndroidDB(Context context, String fname,
                                              String outputFormat, long duration) {
        // Same flow as registAndroidDB, plus a DURATION column; MediaStore expects the duration in
        // milliseconds, the unit getDuration returns.
        ContentValues cv = new ContentValues();

        // 登録
        ContentResolver crInsert = context.getContentResolver();
        cv.put(VideoColumns.MIME_TYPE, outputFormat);
        cv.put(VideoColumns.DURATION, duration);
        cv.put(VideoColumns.DATE_TAKEN, System.currentTimeMillis());
        cv.put(VideoColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        cv.put(VideoColumns.DATA, fname);

        Uri uri = crInsert.insert(getVideoContentUri(), cv);

        if (uri == null) {
            return -1;
        }

        // 登録結果
        Cursor cursor = crInsert.query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();

            // ImageColumns._ID and VideoColumns._ID are both the shared "_id" column, so this
            // reads the video row correctly.
            return cursor.getLong(cursor.getColumnIndexOrThrow(ImageColumns._ID));
        } finally {
            cursor.close();
        }

    }


    /**
     * Returns "" when mediaType is neither photo nor movie, because getMediaUriById then gives
     * null and no query runs.
     */
    public String getMediaPathById(long contentId, int mediaType) {
        String res = "";
        Uri imageUri = getMediaUriById(contentId, mediaType);

        if (imageUri != null) {
            Cursor cursor = mContentResolver.query(imageUri, mediaColumns, null, null, null);
            cursor.moveToFirst();

            // 取得した画像のパス
            res = cursor.getString(0);
            cursor.close();
        }
        return res;
    }

    /**
     * Builds the collection URI plus "/" + id, so id 42 becomes the collection URI followed by
     * "/42"; an unknown mediaType gives null.
     */
    public static Uri getMediaUriById(long contentId, int mediaType) {

        Uri uri = null;

        if (mediaType == MEDIA_TYPE_PHOTO) {
            uri = Uri.withAppendedPath(getImageContentUri(), Long.toString(contentId));
        } else if (mediaType == MEDIA_TYPE_MOVIE) {
            uri = Uri.withAppendedPath(getVideoContentUri(), Long.toString(contentId));
        }

        return uri;
    }

    /**
     * Returns "" for a null URI. Otherwise it reads DATE_TAKEN from the first row as epoch
     * milliseconds and formats it through Moment.
     */
    public static String getDateTaken(Context context, Uri uri) {
        if (uri == null) return "";

        String date_taken = "";

        // get date_taken
        String[] columns = {MediaColumns.DATE_TAKEN};
        ContentResolver cr = context.getContentResolver();
        Cursor cr_cursor = cr.query(uri, columns, null, null, null);
        try {
            cr_cursor.moveToNext();
            Long time = cr_cursor.getLong(cr_cursor.getColumnIndex(MediaColumns.DATE_TAKEN));
            date_taken = Moment.stringFromDate(new Date(time));
        } finally {
            cr_cursor.close();
        }

        return date_taken;
    }

    /**
     * Returns null for an unknown mediaType or a null or empty stored path; it does not check that
     * the file exists.
     */
    public static File getMediaFileById(Context context, long contentId, int mediaType) {
        File mediaFile = null;
        ContentResolver cr = context.getContentResolver();
        Uri imageUri = getMediaUriById(contentId, mediaType);

        if (imageUri != null) {
            Cursor cursor = cr.query(imageUri, mediaColumns, null, null, null);
            cursor.moveToFirst();
            String filePath = cursor.getString(0);
            cursor.close();

            if (filePath != null && !filePath.equals("")) {
                mediaFile = new File(filePath);
            }

        }
        return mediaFile;
    }

    /**
     * Decodes the file at a power-of-two reduction so both sides stay at least about smallSide,
     * then optionally applies the EXIF orientation. It returns null when decoding fails.
     */
    public static Bitmap getResampledBitmapFromFile(Context context, int smallSide, File file,
            boolean applyExif) throws IOException {

        Matrix matrix = new Matrix();
        if (applyExif) {
            // The matrix is taken from EXIF before decoding; with applyExif false it stays
            // identity and is never used.
            matrix = getMatrixFromFilepath(file.getPath());
        }

        Uri uri = Uri.fromFile(file);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: BitmapFactory fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        float ratioWidth = options.outWidth / (float) smallSide;
        float ratioHeight = options.outHeight / (float) smallSide;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        // Sampling is used only when both sides exceed twice smallSide. For example, 4000x3000
        // with smallSide 500 gives ratios 8 and 6 and a loopTick of 6.
        if (ratioWidth > 2 && ratioHeight > 2) {
            int loopTick = (int) Math.floor(ratioWidth > ratioHeight ? ratioHeight : ratioWidth);
            // This keeps the largest power of two not above loopTick; for loopTick 6, i=2 then i=4
            // are set and i=8 stops the loop, so inSampleSize 4 gives 1000x750.
            for (int i = 2; i <= loopTick; i *= 2) {
                decodeOptions.inSampleSize = i;
            }
        }

        // The pixel decode reads through the ContentResolver using a file URI; decodeOptions has
        // no bounds-only flag, so pixels are loaded.
        InputStream stream2 = context.getContentResolver().openInputStream(uri);
        System.gc();
        Bitmap loadBitmap = BitmapFactory.decodeStream(stream2, null, decodeOptions);
        stream2.close();

        // return null if decoding failed
        if (loadBitmap == null) {
            return loadBitmap;
        }

        if (!applyExif) {
            return loadBitmap;
        }

        // With filtering on, createBitmap applies the EXIF rotation or flip and returns the
        // transformed bitmap.
        return Bitmap.createBitmap(loadBitmap, 0, 0, loadBitmap.getWidth(), loadBitmap.getHeight(),
                matrix, true);
    }

    /**
     * Returns null when the path has no MediaStore video row; otherwise it returns the MINI_KIND
     * thumbnail for that id.
     */
    public static Bitmap getVideoThumbnailFromPath(Context context, String videoPath) {
        ContentResolver resolver = context.getContentResolver();
        long videoId = getVideoIdFromFilePath(videoPath, resolver);

        if (0 > videoId) {
            return null;
        }

        return MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /**
     * When id2path finds no row, it passes null on, which yields an identity matrix.
     */
    public static Matrix getMatrixFromAndroidDatabaseId(Context context, long androidDatabaseId) {
        String filepath = id2path(context, androidDatabaseId);
        return getMatrixFromFilepath(filepath);
    }

    public static Matrix getMatrixFromFilepath(String filepath) {
        if (filepath == null) {
            return new Matrix();
        }

        try {
            ExifInterface exif = new ExifInterface(filepath);
            // When the tag is missing the default -1 is used, which matches no case in
            // getMatrixFromOrientation and leaves the matrix as identity.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            return getMatrixFromOrientation(rotation);
        } catch (IOException e) {
            ExceptionReport.log(e);
            return new Matrix();
        }
    }

    /**
     * Maps an EXIF orientation code to the matrix that displays the image upright; unknown codes,
     * including ORIENTATION_UNDEFINED, give identity.
     */
    public static Matrix getMatrixFromOrientation(int rotation) {

        Matrix bitmapMatrix = new Matrix();

        switch (rotation) {

            case ExifInterface.ORIENTATION_NORMAL:
                // do nothing
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // FLIP
                bitmapMatrix.postScale(-1f, 1f);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // FLIP 2
                bitmapMatrix.postScale(1f, -1f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                // 90
                bitmapMatrix.postRotate(90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                // 180
                bitmapMatrix.postRotate(180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                // 270
                bitmapMatrix.postRotate(-90);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose
                bitmapMatrix.postRotate(90);
                bitmapMatrix.postScale(-1f, 1f);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Transverse
                bitmapMatrix.postRotate(-90);
                bitmapMatrix.postScale(-1f, 1f);
                break;
        }

        return bitmapMatrix;
    }

    /**
     * Picasso transformation that scales the longer side to its limit and keeps the aspect ratio.
     * A landscape source uses maxWidth, and a portrait or square one uses maxHeight; for example,
     * 800x600 with maxWidth 400 gives a ratio of 0.75 and 400x300.
     */
    public static class BitmapTransform implements Transformation {
        int maxWidth;
        int maxHeight;

        public BitmapTransform(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth, targetHeight;
            double aspectRatio;
            if (source.getWidth() > source.getHeight()) {
                targetWidth = maxWidth;
                aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                targetHeight = (int) (targetWidth * aspectRatio);

            } else {
                targetHeight = maxHeight;
                aspectRatio = (double) source.getWidth() / (double) source.getHeight();
                targetWidth = (int) (targetHeight * aspectRatio);
            }
            // Filtering is off, so scaling uses nearest-neighbour sampling. Picasso requires the
            // source to be recycled when a different bitmap is returned, which the check below
            // handles.
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key to identify the transformed result in its cache, so instances
            // with the same bounds share cached bitmaps.
            return maxWidth + "x" + maxHeight;
        }
    }


    /**
     * Always queries the external images collection, whatever isSdcard reports. It returns null
     * when there is no cursor or no row, and otherwise the file path of the first row.
     */
    public static String id2path(Context context,long android_db_id) {
        Cursor cur;

        cur = context.getContentResolver().query(Uri.parse("content://media/external/images/media/"+android_db_id), null, null, null, null);

        if (cur == null) return null;

        try {
            if (cur.getCount() == 0 ) return null;

            cur.moveToNext();
            int col = cur.getColumnIndex(ImageColumns.DATA);

            return cur.getString(col);
        } finally {
            cur.close();
        }
    }


    /**
     * fname is parsed and queried as a content URI string, not as a file path. INVALID_ID is
     * returned for a null cursor, zero rows or a missing _id column.
     */
    public static long path2id(Context context,String fname) {

        Cursor cur;

        cur = context.getContentResolver().query(Uri.parse(fname), null, null, null, null);

        if (cur == null) return INVALID_ID;

        try {
            if (cur.getCount() == 0) return INVALID_ID;

            cur.moveToNext();
            int col = cur.getColumnIndex(ImageColumns._ID);

            return col < 0 ? INVALID_ID : cur.getLong(col);
        } finally {
            cur.close();
        }

    }

    /**
     *
     * sdcard が有効か
     *
     */
    public static boolean isSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    public static Uri getImageContentUri() {
        return isSdcard() ? Images.Media.EXTERNAL_CONTENT_URI
                : Images.Media.INTERNAL_CONTENT_URI;
    }

    public static Uri getVideoContentUri() {
        return isSdcard() ? Video.Media.EXTERNAL_CONTENT_URI
                : Video.Media.INTERNAL_CONTENT_URI;
    }

    /**
     * Anything whose bounds BitmapFactory cannot read counts as a movie, including a missing file,
     * because a failed decode leaves both sizes at -1.
     */
    public static boolean isMovie(File file) {
        return bitmapSizeCheck(file) == -1;
    }

    public static int bitmapSizeCheck(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Returns the longer side in pixels, for example 4000 for 4000x3000, or -1 when the file
        // cannot be decoded.
        return Math.max(options.outWidth, options.outHeight);
    }

    /**
     * The part is always labelled image/jpeg whatever the file holds, and it carries the file's
     * own name as the filename.
     */
    public static MultipartBody.Part createImagePart(String columnName, File imageFile) {
        MediaType mediaType = MediaType.parse("image/jpeg");
        RequestBody requestBody = RequestBody.create(mediaType, imageFile);

        return MultipartBody.Part.createFormData(
                columnName,
                imageFile.getName(),
                requestBody);
    }


    public static void createNewdirectoryFromFilePath(String path) {
        // Takes everything before the last "/", so "/a/b/c.png" becomes "/a/b". A path without "/"
        // makes substring(0, -1) throw.
        String directoryPath = path.substring(0, path.lastIndexOf("/"));
        createNewDirectory(directoryPath);
    }

    public static void createNewDirectory(String directoryPath) {
        createDirectory(directoryPath);
        // The .nomedia marker is added even when the folder already existed.
        createNoMediaFile(directoryPath);
    }

    public static void createDirectory(String directoryPath) {
        File folder = new File(directoryPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static void createNoMediaFile(String parent) {
        createNewFile(parent, ".nomedia");
    }

    /**
     * An existing file is left untouched; a creation failure is only logged.
     */
    public static void createNewFile(String parent, String fileName) {
        File noMedia = new File(parent, fileName);
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                ExceptionReport.log(e);
            }
        }
    }

    /**
     * Copies an asset to a local file through a 1 KB buffer, and both streams are closed quietly
     * in every case. appFilePath passes through String.format with no arguments, so it must not
     * contain format specifiers. IOExceptions from open, read or write propagate.
     */
    public static void copyFromAppToLocal(AssetManager assetsManager
            , String appFilePath, String localFilePath) throws IOException {

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(assetsManager.open(String.format(appFilePath)));
            bos = new BufferedOutputStream(new FileOutputStream(localFilePath));

            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } finally {
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(bos);
        }
    }

    public static void deleteDirectory(String path) {
        deleteDirectory(new File(path));
    }

    /**
     * Deletes depth-first, so each directory is empty before its own delete. A missing path is a
     * no-op, and delete results are ignored.
     */
    public static void deleteDirectory(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File childFile : files) {
                deleteDirectory(childFile);
            }
        }
        file.delete();
    }

    /**
     * The orientation matrix comes from the EXIF data of the full image at this id and is applied
     * to its MINI_KIND thumbnail; null is returned when there is no thumbnail.
     */
    public static Bitmap getThumbBitmapWithMatrixFromId(Context context, long id) {
        Matrix thumbMatrix = getMatrixFromAndroidDatabaseId(context, id);
        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(
                context.getContentResolver(),
                id,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);

        if (thumb == null) {
            return null;
        }

        return Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(),
                thumbMatrix, true);
    }

    public static long getLastTakenPhotoId(Context context) {
        // Sorting by _id descending makes the first row the highest id, which is taken as the most
        // recent photo; getPhotoId closes the cursor.
        Cursor cur = context.getContentResolver().query(getImageContentUri(), null, null, null, "_id DESC");

        return getPhotoId(cur);
    }

    /**
     * Returns -1 for a null or empty cursor, otherwise the first row's _ID; the cursor is closed
     * either way.
     */
    private static long getPhotoId(Cursor c) {
        try {
            if (c == null || !c.moveToFirst()) {
                return -1;
            }
            return c.getLong(c.getColumnIndexOrThrow(ImageColumns._ID));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @param pDataUri ギャラリ等から動画を選択した時に渡される uri。
     * @return 動画の ID と長さ (ms 単位)
     */
    public static MovieProperties getMovieProperties(Context context, Uri pDataUri) {
        return pDataUri != null
                ? getMoviePropertiesFromUri(context, pDataUri)
                : getLastTakenMovieProperties(context);
    }

    /**
     * {@link #getMovieProperties}のうち movie の uri が渡された場合専用
     */
    private static MovieProperties getMoviePropertiesFromUri(Context context, Uri pDataUri) {
        // If the provider answers the query, the first row's _ID and DURATION are used. Otherwise
        // the duration is read from the media itself and the URI's path is registered as a new
        // video row.
        Cursor cur = context.getContentResolver().query(pDataUri, null, null, null, null);

        if (cur != null) {
            return getMovieProperties(cur);
        }

        long movieDuration = getDuration(context, pDataUri);
        if(movieDuration > 0){
            // The row is registered as video/mp4 with the measured duration; the id is -1 if the
            // insert fails.
            long id = registVideoToAndroidDB(context, pDataUri.getPath(), "video/mp4", movieDuration);
            return new MovieProperties(id, movieDuration);
        }else{
            // A zero duration means the media could not be read, so nothing is registered.
            return new MovieProperties(INVALID_ID,0);
        }

    }

    /**
     * {@link #getMovieProperties}のうち uri が渡されなかった場合専用
     */
    private static MovieProperties getLastTakenMovieProperties(Context context) {
        Cursor cur;
        // The highest _id in the video collection is taken as the most recently recorded movie.
        cur = context.getContentResolver().query(getVideoContentUri(), null, null, null, "_id DESC");

        return getMovieProperties(cur);
    }

    /**
     * Reads _ID and DURATION from the first row, and getColumnIndexOrThrow throws if either column
     * is missing. An empty or null cursor gives INVALID_ID with 0, and the cursor is always
     * closed.
     */
    private static MovieProperties getMovieProperties(Cursor pCursor) {
        try {
            if (pCursor != null && pCursor.moveToFirst()) {
                return new MovieProperties(
                        pCursor.getLong(pCursor.getColumnIndexOrThrow(VideoColumns._ID)),
                        pCursor.getLong(pCursor.getColumnIndexOrThrow(VideoColumns.DURATION)));
            }
        } finally {
            if (pCursor != null) {
                pCursor.close();
            }
        }
        return new MovieProperties(INVALID_ID, 0);
    }

    private static long getDuration(Context context, Uri pDataUri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, pDataUri);
            return WNCommonUtil.parseLong(
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        } finally {
            // Released in finally so the native retriever is freed even when setDataSource throws.
            releaseRetriever(mediaMetadataRetriever);
        }
    }

    public static long getDuration(File pFile) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(pFile.toString());
            return WNCommonUtil.parseLong(
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        } finally {
            releaseRetriever(mediaMetadataRetriever);
        }
    }

    /**
     * Release errors are logged instead of thrown, so the finally blocks above keep their return
     * value or original exception.
     */
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            ExceptionReport.log(e);
        }
    }

    public static long getVideoIdFromFilePath(String pVideoPath, ContentResolver pContentResolver) {
        // Always searches the external video collection.
        Uri uri = MediaStore.Video.Media.getContentUri("external");

        String[] projection = {MediaStore.Video.VideoColumns._ID};

        Cursor cursor = pContentResolver.query(
                uri,
                projection,
                MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{pVideoPath},
                null
        );

        if (cursor == null) return -1;
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();

        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
        cursor.close();

        return id;
    }


    /**
     * The queryMiniThumbnail cursor only decides the branch. With exactly one row the thumbnail is
     * fetched once, as MINI_KIND when WNCommonUtil.hasKitkat() is true and otherwise MICRO_KIND.
     * In any other case it is fetched with retries.
     */
    public static Bitmap getThumbnailBitmap(long videoId, ContentResolver crThumb,int kind,String[] options) {

        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(crThumb, videoId, kind,options);
        Bitmap bitmap;
        try {
            if (cursor != null && cursor.getCount() == 1) {
                if (WNCommonUtil.hasKitkat()) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(crThumb, videoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                } else {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(crThumb, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                }
            } else {
                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                // inSampleSize 2 halves each side, and RGB_565 uses 2 bytes per pixel, which makes
                // each retry cheaper.
                onlyBoundsOptions.inSampleSize = 2;
                onlyBoundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                // 取得できるまでリトライ
                for (int retryCount = 0; ; retryCount++) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(crThumb, videoId, MediaStore.Images.Thumbnails.MINI_KIND, onlyBoundsOptions);
                    // The check runs after each fetch, so retryCount 0 through 11 gives at most 12
                    // attempts; null is returned if all of them fail.
                    if (retryCount > 10 || null != bitmap) break;
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return bitmap;
    }
}
