/*
 * Static helpers for input checks, unit conversions, array/list and JSON/map conversion, display
 * and network queries, resource lookup by name, safe number parsing and memory logging. No method
 * keeps state between calls: each pattern is compiled anew on every call, and the display helpers
 * read the activity's default display. vailMailAddress combines two of the patterns.
 * getStatusBarHeight builds on the display and content helpers, and isOverMaxDuration builds on
 * secToMillisec.
 */
package jp.sydatro.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WNCommonUtil {
    /**
     * Log tag used by logMemoryStatus.
     */
    private static final String TAG = WNCommonUtil.class.getSimpleName();

    /**
     * The local part allows letters, digits and the listed symbols. Each domain label must start
     * and end with a letter or digit and is 1 to 63 characters long (1 + 0..61 + 1).
     */
    public static Pattern getMailRegexPattern() {
        return Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9]" +
                "(?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9]" +
                "(?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$");
    }

    /**
     * The range '!' to '~' covers printable ASCII without the space, so any space, full-width or
     * kana character makes the match fail.
     */
    public static Pattern getHalfWidthWithoutKanaPattern() {
        return Pattern.compile( "^[!-~]+$");
    }

    public static Pattern getNumericRegexPattern() {
        return Pattern.compile("^[0-9]+$");
    }

    /**
     * Allows an optional minus sign, an integer part without leading zeros (except a lone 0) and
     * an optional fraction of at least one digit. So "12" and "-0.5" match, but "01" and "1." do
     * not.
     */
    public static Pattern getNumericAndPeriodRegexPattern() {
        return Pattern.compile("^-?(0|[1-9]\\d*)(\\.\\d+|)$");
    }

    /**
     * 誕生日の年を設定する
     *
     * @return List<String>
     */
    public static List<String> getBirthYStringArray() {
        // Lists the years from the current year down to 1920 inclusive, newest first. For a
        // current year Y this gives Y − 1919 entries.
        Calendar objCalendar = Calendar.getInstance();
        int nowY = objCalendar.get(Calendar.YEAR);
        List<String> years = new ArrayList<String>();

        for (int i = nowY; i >= 1920 ; i--) {
            years.add(Integer.toString(i));
        }

        return years;
    }

    /**
     * アクティビティのディスプレイ情報を使ってdpをピクセルに変換する
     * @param activity アクティビティ
     * @param dp dp
     * @return ピクセル
     */
    public static int convertDpToPixel(Activity activity, int dp) {

        // Returns 0 for a null or finishing activity. Otherwise it multiplies by the default
        // display's density and rounds half up, so 10 dp at density 2.0 gives 20 px and 3 dp at
        // 1.5 gives 5 px.
        if(activity == null || activity.isFinishing()){
            return 0;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float px = dp * metrics.density;
        return Math.round(px);
    }

    /**
     * The value is rounded as in the int version, so the float result is always a whole number.
     */
    public static float convertDpToPixel(Activity activity, float dp) {

        if(activity == null || activity.isFinishing()){
            return 0;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float px = metrics.density * dp;
        return Math.round(px);
    }

    public static int convertDpToPixel(Context context, int dp) {

        if(null == context){
            return 0;
        }

        // The Context versions read density from the resources' display metrics instead of the
        // window's display.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * metrics.density;
        return Math.round(px);
    }

    public static float convertDpToPixel(Context context, float dp) {

        if(null == context){
            return 0;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = metrics.density * dp;
        return Math.round(px);
    }



    /**
     * A null array gives an empty list. Each value is boxed in array order.
     */
    public static List<Long> LongArray2List(long[] _longs) {
        List<Long> result = new ArrayList<Long>();
        if (_longs == null) {
            return result;
        }
        for (Long longVal : _longs) {
            result.add(longVal);
        }
        return result;
    }

    public static long[] List2LongArray(List<Long> _list) {
        long [] result = new long[_list.size()];
        if (_list.size() == 0) {
            return result;
        }

        int idx = 0;
        for (Long longVal : _list) {
            result[idx++] = longVal.longValue();
        }
        return result;
    }

    /**
     * A null array gives an empty LinkedList. The order is kept.
     */
    public static LinkedList<String> StringArray2List(String[] _strings) {
        LinkedList<String> result = new LinkedList<String>();
        if (_strings == null) {
            return result;
        }
        for (String strVal : _strings) {
            result.add(strVal);
        }
        return result;
    }

    public static String[] List2StringArray(List<String> _list) {
        String[] result = new String[_list.size()];
        if (_list.size() == 0) {
            return result;
        }

        int idx = 0;
        for(String strVal : _list) {
            result[idx++] = strVal;
        }
        return result;
    }

    /**
     * Rounds toward negative infinity, so 1 rad (57.3°) gives 57 and −0.5 rad (−28.6°) gives −29.
     */
    public static int radianToDegree(float radian) {

        double degree = Math.toDegrees(radian);
        return (int)Math.floor(degree);
    }


    // ------------------------------------------------------------------------
    // アセットから画像を取得
    // ------------------------------------------------------------------------
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {

        // Decodes at full size (sample size 1) in RGB_565, which uses two bytes per pixel with no
        // alpha. An IOException leaves the result null.
        Bitmap bm = null;

        try {
            InputStream is = context.getResources().getAssets().open(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bm = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            ExceptionReport.log(e);
        }

        return bm;
    }

    /**
     * Each value is stored as a string. If put throws, the loop stops and the entries added so far
     * are returned.
     */
    public static JSONObject map2json(Map<String, String> map) {
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
                }
        return obj;
    }

    /**
     * getString turns any existing value into a string, so a nested object or number ends up in
     * the map as its text form.
     */
    public static Map<String, String> json2map(JSONObject jsonobj) {
        Map<String, String> map = new HashMap<String, String>();
        @SuppressWarnings("unchecked")
        Iterator<String> iter = jsonobj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value;
            try {
                value = jsonobj.getString(key);

                map.put(key, value);
            } catch (JSONException e) {
                try {
                    jsonobj.getJSONObject(key);
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
        return map;
    }

    /**
     * Each of these helpers compares the running API level with a fixed release: 16 Jelly Bean, 19
     * KitKat, 23 Marshmallow and 24 Nougat.
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= 24;
    }

    /**
     * Each element passes through String.valueOf, so a nested array becomes its JSON text and a
     * JSON null becomes "null".
     */
    public static ArrayList<String> jSonArray2ArrayList(JSONArray tmpObject) {
        ArrayList<String> returnList=new ArrayList<String>();
        try {
            for(int i=0; i<tmpObject.length(); i++){
                returnList.add( String.valueOf(tmpObject.get(i)) );
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
        return  returnList;
    }


    /**
     * A null source gives an empty string. "..." is appended only when text was cut, so ("abcdef",
     * 3) gives "abc..." while ("abc", 3) gives "abc".
     */
    public static String substr(String src, int substrLength) {
        if (src == null) {
            return "";
        }
        String dst = src.substring(0, Math.min(src.length(), substrLength));
        if (dst.length()<src.length()) {
            dst += "...";
        }
        return dst;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics result = new DisplayMetrics();
        display.getMetrics(result);
        return result;
    }


    /**
     * AdsListViewのハックを行う位置決め用のビューを取得します。
     * @param context Contextオブジェクト
     * @return ビュー
     */
    public static View generateBackgroundViewForAdsListView(Context context) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied
        // until the view is added somewhere.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.parts_listview_bottom, null);
    }

    /**
     * AdsListViewのハックを行う位置決め用のビューを取得します。
     * @param context Contextオブジェクト
     * @param height 高さ(px)
     * @return ビュー
     */
    public static View generateBackgroundViewForAdsListView(Context context, int height) {
        // Full width with a fixed pixel height, filled with the content background colour. It uses
        // AbsListView layout parameters so it can be placed in a list.
        WNImageView view = new WNImageView(context);
        view.setImageResource(R.color.content_background_color);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /**
     * 連続ダブルタップを禁止します。
     */
    public static void banDoubleTap(final View v) {
        // Makes the view unclickable at once and clickable again after 500 ms. The timer thread
        // posts the re-enable through a Handler bound to the caller's looper, and then cancels the
        // timer to end that thread. The caller must therefore run on a looper thread.
        final Timer timer = new Timer();
        final Handler handler = new Handler();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    if (null != v) {
                        v.setClickable(true);
                    }

                    }
                });
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 500);
        v.setClickable(false);

    }

    public static void logMemoryStatus() {
        NumberFormat nfNum = NumberFormat.getNumberInstance();
        Log.i(TAG, "-------------------------------------");
        Log.i(TAG, "Native : total = " + nfNum.format(android.os.Debug.getNativeHeapSize()));
        Log.i(TAG, "Native : uses = " + nfNum.format(android.os.Debug.getNativeHeapAllocatedSize()));
        Log.i(TAG, "Native : free = " + nfNum.format(android.os.Debug.getNativeHeapFreeSize()));
        Log.i(TAG, "Dalvik : total = " + nfNum.format(Runtime.getRuntime().totalMemory()));
        Log.i(TAG, "Dalvik : max = " + nfNum.format(Runtime.getRuntime().maxMemory()));
        Log.i(TAG, "Dalvik : free = " + nfNum.format(Runtime.getRuntime().freeMemory()));
        // "uses" is total minus free of the Java heap. For example, 48,000,000 total and
        // 12,000,000 free give 36,000,000.
        Log.i(TAG, "Dalvik : uses = " + nfNum.format(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        Log.i(TAG, "-------------------------------------");
    }

    public static String getMemoryStatus() {
        String memoryStatus = "[Memory Status] ";
        NumberFormat nfNum = NumberFormat.getNumberInstance();
        memoryStatus += "Native : total = " + nfNum.format(android.os.Debug.getNativeHeapSize());
        memoryStatus += "Native : uses = " + nfNum.format(android.os.Debug.getNativeHeapAllocatedSize());
        memoryStatus += "Native : free = " + nfNum.format(android.os.Debug.getNativeHeapFreeSize());
        memoryStatus += "Dalvik : total = " + nfNum.format(Runtime.getRuntime().totalMemory());
        memoryStatus += "Dalvik : max = " + nfNum.format(Runtime.getRuntime().maxMemory());
        memoryStatus += "Dalvik : free = " + nfNum.format(Runtime.getRuntime().freeMemory());
        // The entries are appended one after another onto the prefix, in the same order as
        // logMemoryStatus.
        memoryStatus += "Dalvik : uses = " + nfNum.format(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        return memoryStatus;
    }


    /**
     * Returns "Wi-Fi" only for the exact type name WIFI, and "mobile" for that name in any letter
     * case. Any other type, or a network that is not connected, gives "no network".
     */
    public static String getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo == null) {
            return "no network";
        } else if (nInfo != null && nInfo.isConnected()) {
            if (nInfo.getTypeName().equals("WIFI")) {
                return "Wi-Fi";
            } else if (nInfo.getTypeName().equalsIgnoreCase("mobile")) {
                return "mobile";
            }
        }
        return "no network";
    }


    /**
     * 文字列リソースを取得する
     *
     * @param cnt           コンテキスト
     * @param resourceName  リソース名
     * @return  文字列
     */
    public static String getStringResource(Context cnt, String resourceName) {
        return cnt.getString(getResource(cnt, resourceName, "string")).toString();
    }

    /**
     * レイアウトリソースの id を取得する
     *
     * @param cnt           コンテキスト
     * @param resourceName  リソース名
     * @return レイアウトリソースの id
     */
    public static int getLayoutResource(Context cnt, String resourceName) {
        return getResource(cnt, resourceName, "layout");
    }

    /**
     * リソースの id を取得する
     *
     * @param cnt          コンテキスト
     * @param resourceName リソース名
     * @param defType
     *            string / layout 等
     * @return リソースの id (見つからない場合は0)
     */
    private static int getResource(Context cnt, String resourceName,
                                   String defType) {
        int resourceId = 0;
        // getIdentifier returns 0 when no resource of this name and type exists in the app
        // package.
        resourceId = cnt.getResources().getIdentifier(resourceName, defType,
                cnt.getPackageName());
        return resourceId;
    }
    /**
     * Returns an empty string when no string resource has this name, because getIdentifier gives 0
     * in that case.
     */
    public static String getResourceString(Context context, String getString){
        Resources res =  context.getResources();
        int resourceId = res.getIdentifier(getString, "string", context.getPackageName());

        if(resourceId == 0){
            return "";
        }else{
            return  res.getString(resourceId);
        }
    }


    /**
     * JSONオブジェクトからメッセージを取得して返します。
     */
    public static String getMessage(Object object, String defaultMessage) {

        // Falls back to the default when the object is not JSON, has no message field, or has an
        // empty message.
        if (null != object && object instanceof JSONObject) {
            JSONObject json = (JSONObject)object;
            try {
                String message = json.getString("message");
                if (null != message && message.length() > 0) {
                    return message;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultMessage;
    }

    /**
     * 端末がタブレットか判断する関数
     * タブレットであればtrueを、そうでなければfalseを返す
     */
    public static boolean isTablet(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // The 600 dp smallest-width threshold is the usual dividing line for tablet layouts.
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * 文字列を数値に安全に変換する。
     * @param value  文字列
     * @param errVal エラー時に返す値
     * @return 数値、または変換エラー時に ErrVal の値
     */
    public static int parseInt(String value, int errVal) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return errVal;
        }
    }

    /**
     * Null or out-of-range text also throws NumberFormatException, so it gives errLong as well.
     */
    public static long parseLong(String value, long errLong) {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return errLong;
        }
    }

    /**
     * 秒をミリ秒に変換します。
     * @param second 秒
     * @return ミリ秒
     */
    public static long secToMillisec(int second) {
        return second*1000;
    }

    /**
     * 表示領域の高さをピクセルで返します。
     * @param activity アクティビティ
     * @return 高さ(ピクセル)
     */
    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        return metrics.heightPixels;
    }

    /**
     * 表示領域の幅をピクセルで返します。
     * @param activity アクティビティ
     * @return 幅(ピクセル)
     */
    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        return metrics.widthPixels;
    }

    /**
     * コンテント表示領域の高さをピクセルで返します。
     * @param activity アクティビティ
     * @return 高さ(ピクセル)
     */
    public static int getContentHeight(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        return content.getHeight();
    }

    /**
     * ステータスバーの高さをピクセルで返します。
     * @param activity アクティビティ
     * @return 高さ(ピクセル)
     */
    public static int getStatusBarHeight(Activity activity) {
        // The result is the display height minus the content view's height, for example 1920 −
        // 1845 = 75. The content height is 0 until layout, so calling this too early returns the
        // whole display height.
        return getDisplayHeight(activity)-getContentHeight(activity);
    }

    /**
     * 最大録画時間を超えているかチェックする。
     * @param millisec 録画時間(ミリ秒)
     * @return 最大録画時間を超える場合はtrue, 最大録画時間を超えない場合はfalseを返す。
     */
    public static boolean isOverMaxDuration(long millisec) {
        // The limit is 59 seconds, or 59000 ms. Exactly 59000 is not over the limit; 59001 is.
        return millisec > WNCommonUtil.secToMillisec(59);
    }

    /**
     * Returns an empty string for a null context, a missing package manager or package info, or an
     * unknown package name.
     */
    public static String getVersionName(Context context) {
        try {
            if (null != context) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                    if (null != info) {
                        return info.versionName;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionReport.log(e);
        }
        return "";
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Formats the SIM operator name followed by its numeric operator code in parentheses.
        return String.format("%s(%s)", telephonyManager.getSimOperatorName(), telephonyManager.getSimOperator());
    }

    static public Boolean vailMailAddress(String resultString){
        // Requires non-empty text made only of printable ASCII without spaces, and then a full
        // match of the mail pattern. Because the first pattern is anchored, find() must also cover
        // the whole string.
        return !resultString.isEmpty() && getHalfWidthWithoutKanaPattern().matcher(resultString).find() && getMailRegexPattern().matcher(resultString).matches();
    }

}
