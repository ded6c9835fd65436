/*
 * Builds local file paths and remote URLs for stamp images and group archives, and loads those
 * images into ImageViews through Picasso. Every local path is rooted at getStampDir, which picks
 * external storage or the app's internal data folder from GlobalVars.useSdStampPath. A path built
 * before that flag changes therefore points at the other tree. Images load from the local file
 * when it exists; otherwise they are fetched from their URL, and on success the decoded bitmap is
 * saved back to a local path for later calls. Original stamps are resolved on a background thread
 * that waits on stamp.downloading and then posts view work through runOnUiThread, so the Context
 * passed in must be an Activity. The other helpers format stamp type and limit-date labels, check
 * or delete downloaded groups, and find the newest local revision of an original stamp.
 */
package jp.sydatro.android.util.stamp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.WNTracker;

public class StampUtils {
    /**
     * Prepended to a revision number before its last four characters are kept, which yields a
     * four-digit revision string in getLatestOriginalStampRevision.
     */
    static final String ZERO_PADDING_PREFIX = "000";

    public static String getStampDir(Context context) {
        // The result always ends with a slash, so callers append a group name directly; with the
        // flag off and package p the root is /data/data/p/stamp/.
        return (GlobalVars.useSdStampPath ? Environment.getExternalStorageDirectory().getPath() + "/Android/data/" : "/data/data/") + context.getPackageName() + "/stamp/";
    }

    /*情報流用*/
    public static String getStampImagePath(Context context, String filepath,
                                    String filename) {
        // Joins the parts as <dir><filepath>/<filename>.png; filepath may itself contain slashes,
        // as callers pass the group name plus "/_default".
        return getStampDir(context) + filepath + "/" + filename + ".png";
    }

    /* 通常スタンプとオリジナルスタンプのダウンロード先をパスに隠蔽 */
    public static String getStampImagePath(Context context, Stamp stamp) {
        // Cases are tested in order and the first match wins: original thumbStamp and mainStamp
        // images live in _default, a composited original uses its directory plus a revision
        // suffix, an original with a non-empty directory uses that directory, any other original
        // uses _default, and non-original stamps sit directly in the group folder.
        if (stamp.isOriginal() && ("thumbStamp".equals(stamp.stamp_value) || "mainStamp".equals(stamp.stamp_value))) {
            return getStampDir(context) + stamp.stamp_group_name + "/_default/" + stamp.stamp_value + ".png";
        } else if (stamp.isOriginal() && stamp.isComposited(context)) {
            // For group g, directory d, value v and revision r this yields <dir>g/d/v_r.png.
            return getStampDir(context) + stamp.stamp_group_name + "/" + stamp.original_stamp_directory + "/" + stamp.stamp_value + "_" + stamp.getRevision(context) + ".png";
        } else if (stamp.isOriginal() && !"".equals(stamp.original_stamp_directory)) {
            return getStampDir(context) + stamp.stamp_group_name + "/" + stamp.original_stamp_directory + "/" + stamp.stamp_value + ".png";
        } else if (stamp.isOriginal()) {
            return getStampDir(context) + stamp.stamp_group_name + "/_default/" + stamp.stamp_value + ".png";
        } else {
            return getStampDir(context) + stamp.stamp_group_name + "/" + stamp.stamp_value + ".png";
        }
    }

    /* 画像をlineスタンプのダウンロード先をパスに隠蔽 */
    public static String getLineImagePath(Context context, Stamp stamp) {
            // Uses the same revision-suffixed file name as a composited original, but places it
            // under the group's _line folder.
            return getStampDir(context) + stamp.stamp_group_name + "/_line/" + stamp.stamp_value + "_" + stamp.getRevision(context) + ".png";
    }

    /* 画像をインスタグラムスタンプのダウンロード先をパスに隠蔽 */
    public static String getInstagramImagePath(Context context, Stamp stamp) {
        return getStampDir(context) + stamp.stamp_group_name + "/_instagram/" + stamp.stamp_value + "_" + stamp.getRevision(context) + ".png";
    }

    public static void setImage(final Context context, final ImageView imageView, final Stamp stamp) {
        setImage(context, imageView, stamp, false);
    }

    public static void setImageAdjustedToDisplayWidth(final Context context, final ImageView imageView, final Stamp stamp) {
        setImage(context, imageView, stamp, true);
    }

    /**
     * Original stamps run on a new thread because setOriginalStampImage may sleep in waitLoop.
     * Other stamps are handled on the caller's thread, which calls Picasso's into() on the view
     * directly, so it must be the UI thread.
     */
    private static void setImage(final Context context, final ImageView imageView, final Stamp stamp, final boolean adjustable) {
        if (stamp.isOriginal()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setOriginalStampImage(context, imageView, stamp, adjustable);
                }
            }).start();
        } else {
            setPopularImage(context, imageView, stamp, adjustable);
        }
    }

    /**
     * Polls stamp.downloading every 200 ms, and the counter breaks after the eleventh sleep, so
     * the wait lasts about 2.2 seconds at most; an interrupt ends it at once. It returns whether
     * or not the download finished, so the caller still checks that the file exists.
     */
    private static void waitLoop(Stamp stamp) {
        // ダウンロードが終わるまで待機する(最大約2秒)
        int cnt = 0;
        while (stamp.downloading) {
            try {
                Thread.sleep(200);
                if (++cnt > 10) {
                    break;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private static void setOriginalStampImage(final Context context, final ImageView imageView, final Stamp stamp, final boolean adjustable) {
        waitLoop(stamp);

        File image;
        // thumbStamp uses the stamp's own path, which resolves to _default. A composited stamp
        // tries its revisioned file and falls back to the _default copy. Every other original
        // reads the _default copy directly.
        if("thumbStamp".equals(stamp.stamp_value)) {
            image = new File(getStampImagePath(context, stamp));
        } else if (stamp.isComposited(context)) {
            image = new File(getStampImagePath(context, stamp));
            if (!image.exists()) {
                image = new File(getStampImagePath(context, stamp.stamp_group_name+"/_default", stamp.stamp_value));
            }
        } else {
            image = new File(getStampImagePath(context, stamp.stamp_group_name+"/_default", stamp.stamp_value));
        }
        // With no local file, the image is fetched by URL on the UI thread, and on success the
        // bitmap Picasso placed in the view is saved as the _default copy, so the next call finds
        // it on disk. The saved path is always _default, even for a composited stamp whose
        // revisioned file was missing.
        if (!image.exists()) {
            // ファイルがないサービスのKOBETUスタンプの場合デフォルトスタンプをダウンロードして表示
            final Context finalContext = context;
            final ImageView finalImageView = imageView;
            final Stamp finalStamp = stamp;

            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setImageToView(context, imageView, stamp, new Callback() {
                        // The cast expects Picasso to have set a BitmapDrawable on the view by the
                        // time onSuccess runs.
                        @Override
                        public void onSuccess() {
                            //// デフォルトスタンプキャッシュ保存用
                            FileSystem.savePngFile(((BitmapDrawable) finalImageView.getDrawable()).getBitmap(),
                                    getStampImagePath(finalContext, finalStamp.stamp_group_name + "/_default", finalStamp.stamp_value));
                        }
                        @Override
                        public void onError(Exception e) {
                            WNTracker.sendException("setImage is failed");
                        }
                    });
                }
            });
        } else {
            // adjustable only takes effect in this branch; the download branch above loads the
            // remote image without fit().
            final File finalImage = image;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setImageInner(context, imageView, finalImage, adjustable);
                }
            });
        }
    }

    /**
     * Non-original stamps use the plain group/value path, the same one getStampImagePath gives
     * them. A missing file is fetched and, on success, cached at that path.
     */
    private static void setPopularImage(final Context context, final ImageView imageView, final Stamp stamp, final boolean adjustable) {
        File image = new File(getStampImagePath(context, stamp.stamp_group_name, stamp.stamp_value));
        if (!image.exists()) {
            setImageToView(context, imageView, stamp, new Callback() {
                @Override
                public void onSuccess() {
                    FileSystem.savePngFile(((BitmapDrawable) imageView.getDrawable()).getBitmap(),
                            getStampImagePath(context, stamp.stamp_group_name, stamp.stamp_value));
                }
                @Override
                public void onError(Exception e) {
                    WNTracker.sendException("setImage is failed");
                }
            });
        } else {
            setImageInner(context, imageView, image, adjustable);
        }
    }

    /**
     * Loads the URL from getS3StampUrl(context, stamp) with RGB_565 decoding, which uses two bytes
     * per pixel and drops alpha. Picasso delivers the callback on the main thread.
     */
    private static void setImageToView(Context context, ImageView imageView, Stamp stamp, Callback callback) {
        Picasso.get()
                .load(getS3StampUrl(context, stamp))
                .config(Bitmap.Config.RGB_565)
                .into(imageView, callback);
    }

    /* 画像のリサイズ */
    private static void setImageInner (
            Context context,
            ImageView imageView,
            File image,
            boolean adjustable
    ){
        // Existence is checked again here; a missing file is reported and the view is left
        // unchanged.
        if (!image.exists()) {
            WNTracker.sendException("image file doesn't exist");
            return;
        }

        // fit() scales the image to the view's size. It is applied only when the caller did not
        // ask for width adjustment and the view already has non-zero width and height; otherwise
        // the image loads unscaled.
        if (!adjustable && imageView.getWidth() > 0 && imageView.getHeight() >0 ) {
            Picasso.get()
                    .load(image)
                    .fit()
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView);
        } else {
            Picasso.get()
                    .load(image)
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView);
        }
    }

    /**
     * 0:無料
     * 1:応援スタンプ
     * 2:有料
     * 3:無料
     */
    public static String convertType(Context context, String stampType) {

        // Codes 0 and 3 share the free label. Any other value, including null, throws
        // RuntimeException, so callers may pass only these four codes.
        if ("0".equals(stampType) || "3".equals(stampType)) {
            return context.getString(R.string.stamp_type_free);
        } else if ("1".equals(stampType)) {
            return context.getString(R.string.stamp_type_condition);
        } else if ("2".equals(stampType)) {
            return context.getString(R.string.stamp_type_pay);
        } else {
            throw new RuntimeException();
        }
    }

    public static String convertLimitDate(Context context, String limitDate) {
        // Null gives an empty string, and the fixed sentinel date on the next branch maps to the
        // unlimited label.
        if (limitDate == null) {
            return "";

        } else if ("9999-12-31".equals(limitDate)) {
            return context.getString(R.string.stamp_type_unlimited);
        } else {
            // The value is split on '-' and its first three parts fill the format string in order.
            // A value with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] dates = limitDate.split("-");
            return context.getString(
                    R.string.stamp_type_limit_date_format, dates[0], dates[1], dates[2]);

        }
    }

    public static String getS3ZipUrl(Context context, String stampGroupName) {
        return getS3ZipUrl(context, stampGroupName, false);
    }

    public static String getS3ZipUrl(Context context, String stampGroupName, Boolean isOriginal) {
        String bucket = context.getString(R.string.s3_stamp_bucket);
        if (isOriginal) {
            bucket = context.getString(R.string.s3_original_stamp_host);
        }
        return String.format(
                "https://%s/%s/stamp/archives/%s.zip",
                context.getString(R.string.s3_original_stamp_host), bucket, stampGroupName);
    }

    public static String getS3StampUrl(Context context, String stampGroupName, String stampValue) {
        return getS3StampUrl(context, stampGroupName, stampValue, false);
    }

    /**
     * Original stamps switch bucketId. mainStamp and thumbStamp, and also originals with a
     * non-empty directory, return the flat _default URL. Other originals and every non-original
     * stamp fall through to the stamp/images form below.
     */
    public static String getS3StampUrl(Context context, Stamp stamp) {
        int bucketId = R.string.s3_stamp_bucket;

        if(stamp.isOriginal()) {
            bucketId = R.string.s3_original_stamp_host;

            if("mainStamp".equals(stamp.stamp_value) || "thumbStamp".equals(stamp.stamp_value)) {
                return String.format(
                        "https://%s/%s/_default/%s.png",
                        context.getString(bucketId), stamp.stamp_group_name, stamp.stamp_value);
            } else if(stamp.original_stamp_directory != null && !"".equals(stamp.original_stamp_directory)) {
                return String.format(
                        "https://%s/%s/_default/%s.png",
                        context.getString(bucketId), stamp.stamp_group_name, stamp.stamp_value);

            }

        }
        // The host segment always comes from s3_original_stamp_host and bucketId fills only the
        // second segment, so for an original without a directory both segments come from the same
        // resource.
        return String.format(
                "https://%s/%s/stamp/images/%s/%s.png",
                context.getString(R.string.s3_original_stamp_host), context.getString(bucketId), stamp.stamp_group_name, stamp.stamp_value);
    }

    /**
     * Unlike the Stamp overload, isOriginal true always returns the _default URL, without looking
     * at the stamp value or directory.
     */
    public static String getS3StampUrl(Context context, String stampGroupName, String stampValue, boolean isOriginal) {
        if (isOriginal) {
            return String.format(
                    "https://%s/%s/_default/%s.png",
                    context.getString(R.string.s3_original_stamp_host), stampGroupName, stampValue);
        } else {
            return String.format(
                    "https://%s/%s/stamp/images/%s/%s.png",
                    context.getString(R.string.s3_original_stamp_host), context.getString(R.string.s3_stamp_bucket), stampGroupName, stampValue);
        }
    }

    public static String getS3LineStampUrl(Context context, Stamp stamp) {
        return String.format(
                "https://%s/%s/%s/%s_%s_line.png",
                context.getString(R.string.s3_original_stamp_host), stamp.stamp_group_name, stamp.original_stamp_directory, stamp.stamp_value, stamp.getRevision(context));
    }

    public static String getS3InstagramStampUrl(Context context, Stamp stamp) {
        return String.format(
                "https://%s/%s/%s/%s_%s_instagram.png",
                context.getString(R.string.s3_original_stamp_host), stamp.stamp_group_name, stamp.original_stamp_directory, stamp.stamp_value, stamp.getRevision(context));
    }

    /**
     * Frame images come from the group's _frame folder on the original-stamp host, with no
     * revision in the name.
     */
    public static String getS3FrameUrl(Context context, String stampGroupName, String stampValue) {

        return String.format(
                "https://%s/%s/_frame/%s.png",
                context.getString(R.string.s3_original_stamp_host), stampGroupName, stampValue);
    }

    /**
     * ローカルに保存されたスタンプグループが適正かどうかをチェックします。
     * スタンプのダウンロードが完了しているかどうかを簡単に判断する目的です。
     * 完了していた場合は、trueを、それ以外はfalseを返します。
     */
    public static boolean checkDownloadedStampFile(Context context, String stampGroupName) {
        return checkDownloadedStampFile(context, stampGroupName, false);
    }

    /**
     * ローカルに保存されたスタンプグループが適正かどうかをチェックします。
     * スタンプのダウンロードが完了しているかどうかを簡単に判断する目的です。
     * 完了していた場合は、trueを、それ以外はfalseを返します。
     */
    public static boolean checkDownloadedStampFile(Context context, String stampGroupName, boolean isOriginal) {
        // An original counts as downloaded when the StampGroup record loaded by that name has
        // status "1". Other groups need the "complete" marker that StampZipDownloader writes after
        // a checked extraction. No image file is inspected here.
        if (isOriginal) {
            StampGroup stampGroup = StampGroup.loadById(StampGroup.class, stampGroupName);
            if (stampGroup == null || !"1".equals(stampGroup.status)) {
                return false;
            }
        } else {
            String completeStampName = getStampDir(context) + stampGroupName;
            File complete = new File(completeStampName, "complete");
            if (!complete.exists()) {
                return false;
            }
        }
        return true;
    }
    /* スタンプグループを削除します */
    public static void deleteDownloadedStampFile(Context context, String stampGroupName) {
        String localStampDirPath = getStampDir(context);
        // 各スタンプグループフォルダ名で削除
        File file = new File(
                localStampDirPath + stampGroupName
        );
        // Removes the whole group folder, including the complete marker, so
        // checkDownloadedStampFile then returns false for that non-original group.
        FileSystem.deleteDirectory(file);
    }

    /**
     * 指定のスタンプを端末に保存します。
     * 呼び出し元の処理と非同期で行われるのでこちらは終わりを検知しません。
     */
    public static void downloadIcon(
            Context context,
            String stampGroupName,
            String fileName,
            boolean isOriginal) {
        // The check uses the flat group/fileName path. A download starts only when that file is
        // absent, and its outcome is not reported to the caller.
        File file = new File(
                getStampImagePath(context, stampGroupName, fileName)
        );
        if (!file.exists()) {
            new StampImageDownloader().execute(context, stampGroupName, fileName, isOriginal);
        }
    }

    /**
     * SDカード上のパスが使用可能か否かを確認します。
     */
    public static boolean canUseSdPath(Context context) {
        // The external path is built here whatever the value of GlobalVars.useSdStampPath, so it
        // can be tested before that flag is set.
        boolean isSdCardMounted = FileSystem.isSdcard();
        if (!isSdCardMounted) {
            return false;
        }
        // SDカード上のパスを指定
        String tempSdStampDirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/stamp/";
        // パスの存在確認
        File tempSdStampFile = new File(tempSdStampDirPath);
        // A failed creation is not reported here; the final exists, canRead and canWrite test on
        // the same File catches it.
        if (!tempSdStampFile.exists()) {
            // 存在しないので作成
            FileSystem.createNewdirectoryFromFilePath(tempSdStampDirPath);
        }
        return (tempSdStampFile.exists() && tempSdStampFile.canRead() && tempSdStampFile.canWrite());
    }

    /*  オリジナルスタンプの一番新しい画像のリビジョンを取得 */
    public static String getLatestOriginalStampRevision(Context context, Stamp stamp){
        File dir = new File(getStampDir(context) + stamp.stamp_group_name + "/" + stamp.original_stamp_directory + "/");

        // 一番新しいリビジョンを取得
        int latest = 0;
        if(dir.exists()){
            // Only names starting with the stamp value plus "_" count. The text between the last
            // underscore and ".png" is parsed as the revision, and the largest wins. A matching
            // name without ".png" or with a non-numeric revision throws.
            for (String child : dir.list()) {
                if (child.startsWith(stamp.stamp_value + "_")) {
                    String revisionStr = child.substring(child.lastIndexOf("_")+1, child.lastIndexOf(".png"));
                    int revition = Integer.valueOf(revisionStr);
                    if (latest < revition) {
                        latest = revition;
                    }
                } 
            }
        }

        // ゼロパディングをする
        String str = ZERO_PADDING_PREFIX + latest;
        int len = str.length();
        // Keeps the last four characters: revision 7 gives "0007", revision 12 turns "00012" into
        // "0012", and no match gives "0000". A revision above 9999 loses its leading digits.
        str = str.substring(len-4, len);
        return str;
    }
    
    /* オリジナルスタンプのURLを取得 */
    public static String getLatestOriginalStampURL(Context context, Stamp stamp){
        // The revision comes from local files, so the URL names the newest revision present on the
        // device.
        String str = getLatestOriginalStampRevision(context, stamp);

        String url = "";
        // Scans every stored StampGroup for the stamp's group name and uses that group's
        // original_stamp_directory, not the stamp's own. If no group matches, the result stays an
        // empty string.
        List<StampGroup> stampGroups = StampGroup.find();
        for (StampGroup stampGroup : stampGroups) {
            if (stampGroup.stamp_group_name.equals(stamp.stamp_group_name)) {
                // 見つかった
                url = "https://" + context.getString(R.string.s3_original_stamp_host) + "/" + stampGroup.stamp_group_name + "/" + stampGroup.original_stamp_directory + "/" + stamp.stamp_value+ "_" + str + ".png";
                break;
            }
        }

        return url;
    }
}
