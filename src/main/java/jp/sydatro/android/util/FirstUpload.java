/*
 * Keeps a running total of uploaded photos for each account in shared preferences. From that
 * total, plus the number of days since the user registered, it works out whether the free
 * first-upload offer is still open, how many uploads remain and when the closing dialog applies.
 * The total's key joins a fixed prefix with the current user's user id and family id, so every
 * read or write needs User.me() to return a user; if it does not, a RuntimeException is logged and
 * thrown. A separate last-upload count is kept in Status as a decimal string, and isUploading
 * checks the running services for PhotoUploadService.
 */
package jp.sydatro.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.ParseException;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.model.User;
import jp.sydatro.android.service.PhotoUploadService;

import org.apache.commons.lang3.StringUtils;

/**
 * 初回投稿を管理
 */
public class FirstUpload {

    ///// CONST
    // 一定期間内に最大数の投稿ができるようにする
    private static final int UPLOAD_LIMIT_COUNT = 50;
    // 登録からの既定の日数
    private static final int UPLOAD_LIMIT_DATE = 90;

    ///// KEY
    // 投稿枚数累計;intVal=数
    private static final String KEY_COUNT_SUM = "firstUploadCountSum";
    // 最終投稿枚数;intVal=数
    private static final String KEY_COUNT_LAST = "firstUploadCountLast";


    ///// PUBLIC METHODS

    /**
     * 初回アップロードなのか
     * @param context
     * @return
     */
    public static boolean isUnuploaded(Context context) {
        // A total of 0 also covers an account whose key was never written, since getCountSum
        // defaults to 0.
        return getCountSum(context) == 0;
    }

    /**
     * アップロード可能か
     * @param context
     * @return
     */
    public static boolean canUpload(Context context) {
        // e.g. a total of 49 gives true and 50 gives false.
        return getCountSum(context) < UPLOAD_LIMIT_COUNT;
    }

    /**
     * UPLOAD_LIMIT_COUNTに到達した時のみ、最後の終了ダイアログを表示
     * @param context
     * @return
     */
    public static boolean canShowEndDialog(Context context) {
        // Strict equality means a total that jumps past the limit in one call, e.g. 48 plus 5
        // giving 53, never matches here.
        return getCountSum(context) == UPLOAD_LIMIT_COUNT;
    }

    /**
     * 初回投稿サービス期間が終了しているか
     * @param context
     * @return
     */
    public static boolean isOutOfService(Context context) {
        // Either condition ends the offer: a total of 51 or more, or more than 90 whole days since
        // registration. A total of exactly 50 at day 90 is still in service, and a missing or
        // unparsable registration date counts as 0 days.
        return getCountSum(context) > UPLOAD_LIMIT_COUNT || getPeriodOfService() > UPLOAD_LIMIT_DATE;
    }

    /**
     * 残りの投稿可能枚数
     * @param context
     * @return
     */
    public static int getRestCount(Context context) {
        // Goes negative once the total passes the limit, e.g. 50 - 53 = -3.
        return UPLOAD_LIMIT_COUNT - getCountSum(context);
    }

    /**
     * 累計投稿枚数の加算
     * @param context
     * @param count
     */
    public static void addCountSum(Context context, int count){
        // Adds to the stored value with no cap, e.g. 48 plus 5 stores 53.
        WNSharedPreferences.INSTANCE.putInt(context, getKeyCountSum(), getCountSum(context) + count);
        // The tracking event carries only the amount added, not the new total.
        WNTracker.sendRawEvent("FirstUpload", "count", String.valueOf(count));
    }

    /**
     * アップロード中かどうか
     * @param context
     * @return
     */
    public static boolean isUploading(Context context) {

        // まず写真アップロードを行っているかを調べる
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so none is left out by the size limit.
        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo r: rs) {
            // Only the fully qualified class name is compared, so any running instance of
            // PhotoUploadService counts.
            if (r.service.getClassName().equals(PhotoUploadService.class.getName())) {
                return true;
            }
        }

        return false;
    }


    /**
     * 最終アップロード枚数をリセットする
     */
    public static void unsetLastUploadCount(){
        setLastUploadCount(0);
    }

    /**
     * 最終アップロード枚数をセットする
     * @param count
     */
    public static void setLastUploadCount(int count){
        // Stored as a string in Status, not in shared preferences, and not keyed per user like the
        // total.
        Status.setVal(KEY_COUNT_LAST, String.valueOf(count));
    }

    /**
     * 最終アップロード枚数を取得する
     * @return 最終アップロード枚数
     */
    public static int getLastUploadedCount(){
        String countStr = Status.getVal(KEY_COUNT_LAST);
        // A missing or empty value reads as 0; a non-numeric stored string would make
        // Integer.valueOf throw NumberFormatException.
        return StringUtils.isNotEmpty(countStr) ? Integer.valueOf(countStr) : 0;
    }



    ///// PRIVATE METHODS

    /**
     * 累計アップロード枚数の数
     * @param context
     * @return 累計投稿枚数
     */
    private static int getCountSum(Context context) {
        return WNSharedPreferences.INSTANCE.getInt(context, getKeyCountSum(), 0);
    }

    /**
     * 累計アップロード枚数のキー
     */
    private static String getKeyCountSum() {
        // The two ids are appended with no separator, e.g. user "12" and family "7" give
        // "firstUploadCountSum127".
        return KEY_COUNT_SUM + getUserId() + getFamilyId();
    }

    /**
     * ユーザIDの取得
     * @return ユーザID
     */
    private static String getUserId() {
        User user = User.me();
        if (user == null) {
            // Logged before throwing so the failure is reported even if a caller catches it.
            RuntimeException e = new RuntimeException("Failed to get user id");
            ExceptionReport.log(e);
            throw e;
        }

        return user.getUserId();
    }

    /**
     * ファミリーIDの取得
     * @return ファミリーID
     */
    private static String getFamilyId() {
        User user = User.me();
        if (user == null) {
            RuntimeException e = new RuntimeException("Failed to get family id");
            ExceptionReport.log(e);
            throw e;
        }

        return user.getFamilyId();
    }

    /**
     * 現在までのサービス利用日数
     * @return サービス利用日数
     */
    private static int getPeriodOfService() {
        int count = 0;
        // Both timestamps must be in Moment.DATE_PATTERN, the only form differenceDays(String,
        // String) parses.
        String now = Moment.getFormattedCurrentTimestamp();
        String dor = getDateOfRegistration();
        if (dor != null && !dor.equals("")) {
            try {
                // Whole days from registration to now, truncated.
                count = Moment.differenceDays(now, dor);
            } catch (ParseException e) {
                // A parse failure is only logged, and the period stays 0.
                ExceptionReport.log(e);
            }
        }

        return count;
    }

    /**
     * ユーザーの登録日の取得
     * @return ユーザーの登録日
     */
    private static String getDateOfRegistration() {
        User user = User.me();
        if (user == null) {
            RuntimeException e = new RuntimeException("Failed to get date of registration");
            ExceptionReport.log(e);
            throw e;
        }

        // Read straight from the field; it must be in "yyyy-MM-dd HH:mm:ss" form for the day
        // calculation above to parse.
        return user.user_date_regist;
    }
}
