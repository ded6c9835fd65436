/*
 * Gathers device, carrier, network and app facts from an Android context and turns them into ad
 * request URLs. The private constructor, reached through createInstance, keeps the application
 * context and runs init once. init caches the WebView user agent in a static field shared by all
 * instances and fills the carrier fields with fallbacks when the telephony values are empty.
 * buildAdRequestURL appends these values as query parameters to an endpoint chosen by the Env, and
 * buildVastAdTagUrl fills placeholder macros in a given tag URL. Both builders read
 * mAdvertisingIdInfo, so setAdvertisingIdInfo has to be called before either one.
 */
package com.nordelin.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Dips;
import com.nordelin.common.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

public class Config {
    /**
     * Marks that no network type was read; fromAndroidNetworkType sends it to its default branch,
     * so it is reported as UNKNOWN.
     */
    private static final int UNKNOWN_NETWORK = -1;
    /**
     * Matched as its own case in fromAndroidNetworkType so this type is reported as ETHERNET.
     */
    private static final int TYPE_ETHERNET = 9;
    /**
     * One-letter codes that getOrientationString returns for the oren query parameter.
     */
    private static final String DEVICE_ORIENTATION_PORTRAIT = "p";
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "l";
    private static final String DEVICE_ORIENTATION_SQUARE = "s";
    private static final String DEVICE_ORIENTATION_UNKNOWN = "u";

    private static final String SHA_PREFIX = "sha:";
    private static final String IFA_PREFIX = "ifa:";
    /**
     * Static, so the value read once through a throwaway WebView in init is shared by every Config
     * in the process; it stays null until the first instance is built.
     */
    private static String userAgent;

    private Env mEnv;
    private String mPubId;

    private ConnectivityManager mConnectivityManager;
    private String mcc;
    private String mnc;
    private String networkOperatorName;
    private String networkCountryIso;
    private AdvertisingIdInfo mAdvertisingIdInfo;

    private Context mContext;

    private Config(Context context, Env env) {
        // Keeps the application context rather than the one passed in, so this long-lived object
        // holds no reference to an activity.
        mContext = context.getApplicationContext();
        mEnv = env;

        // Runs in the constructor, so the carrier fields are filled before any setter or builder
        // can be called.
        init();
    }

    /**
     * Each call builds a new instance and repeats the telephony reads in init.
     */
    public static Config createInstance(Context context, Env env) {
        return new Config(context, env);
    }

    public Env getEnv() {
        return mEnv;
    }

    public void setEnv(Env env) {
        this.mEnv = env;
    }

    public String getPubId() {
        return mPubId;
    }

    public void setPubId(String pubId) {
        this.mPubId = pubId;
    }

    public AdvertisingIdInfo getAdvertisingIdInfo() {
        return mAdvertisingIdInfo;
    }

    public void setAdvertisingIdInfo(AdvertisingIdInfo advertisingIdInfo) {
        this.mAdvertisingIdInfo = advertisingIdInfo;
    }

    public String getMcc() {
        return mcc;
    }

    /**
     * The carrier setters overwrite what init read, and the next URL built uses the new values.
     */
    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    /**
     * Returns null until the first Config has been constructed.
     */
    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * mAdvertisingIdInfo must be set before calling, because it is dereferenced here. Only mdl,
     * cr, dl, appname, appid and exid are URL-encoded; every other value is appended as is.
     */
    public URL buildAdRequestURL(String identifier) throws MalformedURLException {

        String url;
        // Any Env other than DEVELOPMENT or TEST, including null, selects the last endpoint.
        if (mEnv == Env.DEVELOPMENT)
            url = "http://dev.adserver.example/endpoints2/vast.xml.php";
        else if (mEnv == Env.TEST)
            url = "http://test.adserver.example/dev/vast/testing-vast-wrapper.xml.php";
        else
            url = "https://adserver.example/v2/vast.xml.php";

        // Parameters are appended in a fixed order, and the first one starts the query with "?".
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("?s=");
        sb.append(mPubId);
        sb.append("&ty=");
        sb.append(mAdvertisingIdInfo.getAdvertisingId());
        sb.append("&dnt=");
        // The limit-ad-tracking flag becomes dnt=1 when true and dnt=0 when false.
        sb.append(mAdvertisingIdInfo.isLAT() ? "1" : "0");
        sb.append("&dt=");
        sb.append("Android");
        sb.append("&dv=");
        sb.append(android.os.Build.VERSION.RELEASE);
        try {
            sb.append("&mdl=");
            // The model is encoded because it can contain spaces; for example "Pixel 7" becomes
            // "Pixel+7".
            sb.append(URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The key "&mdl=" has already been appended when encode fails, so the parameter is
            // sent with an empty value. The other encoded parameters behave the same way.
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        sb.append("&sv=");
        sb.append("3.11");
        sb.append("&cb=");
        // The current time in milliseconds makes each URL unique, which serves as a cache buster.
        sb.append(System.currentTimeMillis());
        try {
            sb.append("&cr=");
            sb.append(URLEncoder.encode(networkOperatorName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        sb.append("&mcc=");
        sb.append(mcc);
        sb.append("&mnc=");
        sb.append(mnc);
        sb.append("&sci=");
        sb.append(networkCountryIso);
        sb.append("&oren=");
        sb.append(getOrientationString());
        sb.append("&nt=");
        // NetworkType.toString returns the numeric id, so Wi-Fi is sent as nt=2.
        sb.append(getActiveNetworkType());
        sb.append("&dnst=");
        // The density is a float and is appended in that form, for example dnst=2.0.
        sb.append(getDensity());
        sb.append("&dsw=");
        // getDeviceDimensions is called once for each axis; when the context check fails, both
        // values are 0.
        sb.append(getDeviceDimensions().x);
        sb.append("&dsh=");
        sb.append(getDeviceDimensions().y);
        sb.append("&dl=");
        // String.valueOf turns a locale such as en_US into "en_US", which encoding leaves
        // unchanged.
        sb.append(urlEncode(String.valueOf(getDeviceLocale())));
        sb.append("&dipw=");
        sb.append(getDeviceScreenWidthDip());
        sb.append("&diph=");
        sb.append(getDeviceScreenHeightDip());
        try {
            sb.append("&appname=");
            sb.append(URLEncoder.encode(getApplicationName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        try {
            sb.append("&appid=");
            sb.append(URLEncoder.encode(mContext.getPackageName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }

        // exid is added only for a non-null identifier; an empty identifier still adds "&exid="
        // with no value.
        if (identifier != null) {
            try {
                sb.append("&exid=");
                sb.append(URLEncoder.encode(identifier, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        // A string that is not a valid URL makes this throw MalformedURLException to the caller.
        return new URL(sb.toString());
    }

    public URL buildVastAdTagUrl(URL url)
            throws MalformedURLException {
        // Macros are replaced in both the bracket and the ${} form, and String.replace replaces
        // every occurrence. Only the app name is URL-encoded; the advertising id and package name
        // go in as they are.
        String s = url.toString();
        s = s.replace("[user_id]", "" + mAdvertisingIdInfo.getAdvertisingId());
        s = s.replace("[app_name]", urlEncode("" + getApplicationName()));
        s = s.replace("[app_id]", "" + mContext.getPackageName());
        // The timestamp and the random string are computed on each replace call, so the bracket
        // and ${} forms can receive different values.
        s = s.replace("[CACHEBUSTING]", "" + System.currentTimeMillis());
        s = s.replace("[RANDOM]", "" + getRandomString());
        s = s.replace("${user_id}", "" + mAdvertisingIdInfo.getAdvertisingId());
        s = s.replace("${app_name}", urlEncode("" + getApplicationName()));
        s = s.replace("${app_id}", "" + mContext.getPackageName());
        s = s.replace("${CACHEBUSTING}", "" + System.currentTimeMillis());
        s = s.replace("${RANDOM}", "" + getRandomString());
        return new URL(s);
    }

    private void init() {
        // Only the first instance in the process creates a WebView; later ones reuse the static
        // string.
        if (userAgent == null) {
            WebView wv = new WebView(mContext);
            WebSettings ws = wv.getSettings();
            userAgent = ws.getUserAgentString();
            // The WebView exists only to read the default user agent and is released right after.
            wv.destroy();
        }

        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager tel = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The operator code is the MCC followed by the MNC. For example "310260" gives mcc "310"
        // and mnc "260", and "23415" gives mnc "15".
        String opCode = tel.getNetworkOperator();
        if (opCode != null && !opCode.equals("")) {
            mcc = opCode.substring(0, 3);
            mnc = opCode.substring(3);
        } else {
            mcc = "999"; // Fake mcc
            mnc = "999"; // Fake mnc
        }

        // Operator name
        String opName = tel.getNetworkOperatorName();
        if (opName != null && !opName.equals("")) {
            networkOperatorName = opName;
        } else {
            // "Simulator" is the placeholder used when no operator name is reported.
            networkOperatorName = "Simulator";
        }

        String iso = tel.getNetworkCountryIso();
        if (iso != null && !iso.equals("")) {
            networkCountryIso = iso;
        } else {
            networkCountryIso = "999"; // Filled 999
        }
    }

    /**
     * Returns the app's label, or null when the package lookup fails.
     */
    private String getApplicationName() {
        final PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        String appName = null;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            appName = String.valueOf(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        return appName;
    }

    private String getOrientationString() {
        final int orientationInt = mContext.getResources().getConfiguration().orientation;
        // Any configuration value other than portrait, landscape or square is reported as "u".
        String orientation = DEVICE_ORIENTATION_UNKNOWN;
        if (orientationInt == Configuration.ORIENTATION_PORTRAIT) {
            orientation = DEVICE_ORIENTATION_PORTRAIT;
        } else if (orientationInt == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = DEVICE_ORIENTATION_LANDSCAPE;
        } else if (orientationInt == Configuration.ORIENTATION_SQUARE) {
            orientation = DEVICE_ORIENTATION_SQUARE;
        }
        return orientation;
    }

    private NetworkType getActiveNetworkType() {
        // Stays -1 when the permission is not granted, which yields UNKNOWN.
        int networkType = UNKNOWN_NETWORK;

        // The active network can only be read with ACCESS_NETWORK_STATE granted.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            // With no active network, the type stays -1 and maps to UNKNOWN.
            networkType = (networkInfo != null) ? networkInfo.getType() : UNKNOWN_NETWORK;
        }

        return NetworkType.fromAndroidNetworkType(networkType);
    }

    private float getDensity() {
        final Resources resources = mContext.getResources();
        return resources.getDisplayMetrics().density;
    }

    private Locale getDeviceLocale() {
        return mContext.getResources().getConfiguration().locale;
    }

    private int getDeviceScreenWidthDip() {
        return Dips.screenWidthAsIntDips(mContext);
    }

    private int getDeviceScreenHeightDip() {
        return Dips.screenHeightAsIntDips(mContext);
    }

    private Point getDeviceDimensions() {
        // When the context check fails, a 0 by 0 point is returned instead of measuring.
        if (Preconditions.NoThrow.checkNotNull(mContext)) {
            return DeviceUtils.getDeviceDimensions(mContext);
        }
        return new Point(0, 0);
    }

    private String getRandomString() {
        SecureRandom random = new SecureRandom();
        // Draws 130 random bits and prints them in base 32 (digits 0-9 and a-v), which gives at
        // most 26 characters. Leading zeros are dropped, so the string can be shorter.
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Returns an empty string when encoding fails, so the macro or parameter it fills ends up
     * empty.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            return "";
        }
    }

    /**
     * Network kinds sent in the nt parameter. The id, not the enum name, is what goes into the
     * URL.
     */
    public enum NetworkType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int mId;

        NetworkType(final int id) {
            mId = id;
        }

        @Override
        public String toString() {
            return Integer.toString(mId);
        }

        /**
         * All five mobile subtypes collapse to MOBILE. Any other value, including -1, becomes
         * UNKNOWN.
         */
        private static NetworkType fromAndroidNetworkType(final int androidNetworkType) {
            switch (androidNetworkType) {
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                case TYPE_ETHERNET:
                    return ETHERNET;
                default:
                    return UNKNOWN;
            }
        }

        public int getId() {
            return mId;
        }
    }
}
