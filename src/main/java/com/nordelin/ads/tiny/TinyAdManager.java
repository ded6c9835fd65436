/*
 * Drives one VAST video ad through loading, inline display and fullscreen playback. load first
 * makes sure advertising ID info is available, then starts a TinyVastRequest from either a URL or
 * inline XML; the request answers through vastAdDidLoaded or failedToLoadVastAd, where the media
 * file that best fits the screen is chosen and, if it is cached, its disk path is attached. showAd
 * posts to the handler to attach a TinyAdView to a container, and screen on/off broadcasts tear
 * that view down or rebuild it. Fullscreen playback runs in a separate activity that reports back
 * through a local broadcast receiver keyed by a stored identifier. A non-null mAdConfiguration is
 * what marks the ad as ready.
 */
package com.nordelin.ads.tiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import com.nordelin.ads.AdvertisingIdInfo;
import com.nordelin.ads.Config;
import com.nordelin.ads.Env;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
import com.nordelin.ads.ScreenStateBroadcastReceiver;
import com.nordelin.ads.vast.MediaFile;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Views;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TinyAdManager implements TinyVastRequest.VastRequestListener,
                                      ScreenStateBroadcastReceiver.ScreenStateBroadcastReceiverListener {
    // ****** Static properties
    public static final String AD_CONFIGURATION_KEY = "AD_MANAGER_CONFIGURATION";
    /**
     * Weights used by calculateFitness, where a lower score is a better fit: a mismatch in area
     * counts 70 against 30 for a mismatch in aspect ratio.
     */
    private static final double AREA_WEIGHT = 70;
    private static final double ASPECT_RATIO_WEIGHT = 30;
    /**
     * Only media files whose type is exactly one of these strings are scored.
     */
    private static final List<String> VIDEO_MIME_TYPES = Arrays.asList("video/mp4",
                                                                       "video/3gpp");

    // ****** Instance properties
    private TinyAdConfiguration     mAdConfiguration;
    /**
     * Non-null while an advertising ID lookup is in flight; load returns early until the lookup
     * callback clears it.
     */
    private AdvertisingIdInfo       mRequestingAdvertisingIdInfo;
    private Context                 mContext;
    private Config                  mConfig;
    /**
     * Created in init on the constructing thread; used to post listener callbacks, view changes
     * and inline XML loads.
     */
    private Handler                 mHander;
    /**
     * The VAST request in flight, or null when there is none; the inline-XML runnable compares
     * against it so that a request replaced or cancelled before the post runs does nothing.
     */
    private TinyVastRequest         mRequesting;
    private ViewGroup               mContentView;
    private TinyAdView              mAdView;
    /**
     * Screen aspect ratio and area in dp, measured in landscape by initializeScreenDimensions,
     * used as the reference in calculateFitness.
     */
    private double                  mScreenAspectRatio;
    private int                     mScreenArea;
    /**
     * Configuration handed back by the fullscreen activity on close; onAdViewVisible uses it once
     * to resume inline playback, then clears it.
     */
    private TinyAdConfiguration     mFullscreenAdConfiguration;
    private TinyAdManagerBroadcastReceiver mAdManagerBroadcastReceiver;
    /**
     * Stamped on the fullscreen intent and on its broadcasts so the receiver reacts only to its
     * own activity.
     */
    private Long                    mAdManagerBroadcastIdentifier;
    private ScreenStateBroadcastReceiver   mScreenStateBroadcastReceiver;
    /**
     * Last source given to load: a URL when it starts with "http", otherwise VAST XML; reused by
     * the no-argument load and by reloads.
     */
    private String                  mVastString;

    private TinyAdListener mTinyAdListener;

    public void setTinyAdListener(TinyAdListener adListener) {
        mTinyAdListener = adListener;
    }

    public boolean isReady() {
        return mAdConfiguration != null;
    }

    protected TinyAdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }

    /**
     * Logs and returns null when Config rejects the URL.
     */
    public URL buildVastAdTagUrl(URL url) {
        try {
            return mConfig.buildVastAdTagUrl(url);
        } catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        return null;
    }

    // ****** TinyVastRequest.VastRequestListener
    public void vastAdDidLoaded(PlacementInfo placementInfo, TinyVastAd vastAd) {
        Log.d(TinyAdManager.this.toString() + ": Ad request is running...");
        // Clears any earlier configuration and pending request before the new ad is stored.
        reset();

        mRequesting = null;
        mAdConfiguration = new TinyAdConfiguration(vastAd, placementInfo);

        // Video caching
        //
        updateBestMediaFileNetworkUrl(mAdConfiguration.getVastAd());
        // Runs after the network URL is set because the disk cache is keyed by that URL; when the
        // file is not cached the disk URL is left unset.
        updateBestMediaFileDiskUrl(mAdConfiguration.getVastAd());

        // Starts playback in an existing view, or tells the listener when no view is attached yet.
        ready();
    }

    public void failedToLoadVastAd(ErrorCode error) {
        mRequesting = null;
        // Clearing the request first lets a later load start a fresh one.
        onFailedToPlayAd(error);
    }

    public void load() {
        load(mVastString);
    }

    /**
     * Checks run in order: hardware acceleration, already loaded, ID lookup pending, ID missing
     * (start a lookup whose callback calls load again), request pending, then finally the request
     * itself.
     */
    public void load(String vastString) {
        mVastString = vastString;

        // mContext must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        final Activity activity = (Activity) mContext;
        if (!Views.hasHardwareAcceleration(activity)) {
            onFailedToPlayAd(ErrorCode.HARDWARE_ACCELERATION_DISABLED);
            return;
        }

        if (isReady()) {
            Log.d("ad is already loaded");
            return;
        }

        // check AdvertisingIdInfo request
        if (mRequestingAdvertisingIdInfo != null) {
            Log.d(TinyAdManager.this.toString() + ": AdvertisingIdInfo request is running...");
            return;
        }

        // request AdvertisingIdInfo
        if (mConfig.getAdvertisingIdInfo() == null) {
            // The callback stores the info and calls load again, which now passes the ID checks
            // and goes on to the ad request.
            mRequestingAdvertisingIdInfo = new AdvertisingIdInfo(
                    mContext,
                    new AdvertisingIdInfo.AdvertisingIdInfoListener() {
                        @Override
                        public void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo) {
                            mRequestingAdvertisingIdInfo = null;
                            mConfig.setAdvertisingIdInfo(advertisingIdInfo);

                            load(mVastString);
                        }
                    });
            mRequestingAdvertisingIdInfo.request();
            return;
        }

        // check ad request running
        if (mRequesting != null) {
            Log.d(TinyAdManager.this.toString() + ": Ad request is running...");
            return;
        }

        // ok we come till here if everything is fine, so load ad
        try {
            mRequesting = new TinyVastRequest(TinyAdManager.this);
            // The "http" prefix also matches "https"; anything else is treated as VAST XML, and a
            // malformed URL lands in the catch below.
            if (mVastString.startsWith("http")) {
                mRequesting.load(new URL(mVastString));
            } else {
                // Captured so the posted runnable can tell whether this request is still current
                // when it runs.
                final TinyVastRequest request = mRequesting;
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequesting == request) {
                            request.loadXML(mVastString);
                        }
                    }
                });
            }
            Log.d(TinyAdManager.this.toString() + ": start ad requesting: " + vastString);
        } catch (MalformedURLException e) {
            // Cleared so the next load can try again.
            mRequesting = null;
            Log.e(ErrorCode.UNSPECIFIED, e);
            onFailedToPlayAd(ErrorCode.UNSPECIFIED);
        }
    }

    /**
     * On the handler, replaces any earlier ad view with a new one filling the container and starts
     * watching screen state; reports NO_AD when nothing is loaded.
     */
    public void showAd(final ViewGroup contentView) {
        final TinyAdManager manager = this;
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    if (mAdView != null) {
                        Views.removeFromParent(mAdView);
                        mAdView = null;
                    }

                    mAdView = new TinyAdView(mContext, manager);
                    mContentView = contentView;

                    // add to content view
                    mContentView.addView(mAdView, new ViewGroup.LayoutParams(
                                             ViewGroup.LayoutParams.MATCH_PARENT,
                                             ViewGroup.LayoutParams.MATCH_PARENT));

                    registerScreenStateBroadcastReceiver();

                } else {
                    onFailedToPlayAd(ErrorCode.NO_AD);
                }
            }
        });
    }

    public void destroy() {
        reset();
        unregisterScreenStateBroadcastReceiver();
        unregisterAdManagerBroadcastReceiver();

        if (mAdView != null) {
            Views.removeFromParent(mAdView);
        }
    }

    // ********** Listener notifications

    public void onReadyToPlayAd() {
        // Fires impression tracking before notifying the listener; only valid once an ad is
        // loaded, since mAdConfiguration is dereferenced without a check.
        mAdConfiguration.getVastAd().impressions();

        if (mTinyAdListener != null) {
            mTinyAdListener.onReadyToPlayAd();
        }
    }

    protected void onClick() {
        if (isReady()) {
            enterFullscreen();
        }
    }

    protected void onClickThrough() {
        if (isReady()) {
            mAdConfiguration.getVastAd().clickThrough(mContext);
        }
    }

    protected void enterFullscreen() {
        if (isReady()) {
            mAdConfiguration.getVastAd().fullscreen();
            Log.d("enter fullscreen. current time = " + mAdConfiguration.getVastAd().getCurrentTime());

            // register ad manager broadcast receiver
            registerAdManagerBroadcastReceiver(mContext);

            final Intent intent = new Intent(mContext, TinyFullscreenActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(AD_CONFIGURATION_KEY, mAdConfiguration);
            intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier",
                            mAdManagerBroadcastIdentifier);
            // setFlags replaces any existing flags, so NO_HISTORY is added afterwards rather than
            // passed first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            mContext.startActivity(intent);
        }
    }

    /**
     * Only stores the returned configuration; it is applied the next time the ad view becomes
     * visible.
     */
    protected void onExitFullscreen(TinyAdConfiguration adConfiguration) {
        Log.d("on exit fullscreen: " + adConfiguration);
        mFullscreenAdConfiguration = adConfiguration;

        // unregister ad manager broadcast receiver
        unregisterAdManagerBroadcastReceiver();
    }

    /**
     * Logged right away, but the listener hears about it through a handler post, so the callback
     * always arrives later on the handler thread.
     */
    public void onFailedToPlayAd(final ErrorCode error) {
        Log.e(error);

        // notify listener
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mTinyAdListener != null) {
                    mTinyAdListener.onFailedToPlayAd(error);
                }
            }
        });
    }

    protected void onAdViewVisible() {
        Log.d("onAdViewVisible " + mAdView);

        // Example: after fullscreen closes, both values are set, so the fullscreen configuration
        // is adopted and the view resumes; after onScreenOff, reset has cleared the configuration,
        // so the else branch releases the view and reloads.
        if (isReady() && mFullscreenAdConfiguration != null) {
            mAdConfiguration = mFullscreenAdConfiguration;
            mAdView.startAd();

            mFullscreenAdConfiguration = null;
        } else {
            // reset ad and reload ad
            reset();

            if (mAdView != null) {
                mAdView.release();
                mAdView  = null;
            }

            load(mVastString);
        }
    }

    protected void onAdViewInvisible() {
        Log.d("onAdViewInvisible " + mAdView);
    }

    // ****** implementation ******
    private void init(Context context, String pubId, Env env) {
        // load new ad
        mContext = context;
        // Config is created per environment and then given the publisher ID.
        mConfig = Config.createInstance(context, env);
        mConfig.setPubId(pubId);

        mAdConfiguration = null;
        // A Handler built without a Looper argument binds to the current thread's looper, so the
        // constructor must run on a thread that has one.
        mHander = new Handler();

        // Prepare screen dimensions
        initializeScreenDimensions();

        // Init CacheService
        CacheService.initialize(mContext);
    }

    private void ready() {
        Log.d("Ad is ready.");

        // notify ad ready
        if (mAdView != null) {
            mAdView.startAd();
        } else {
            onReadyToPlayAd();
        }
    }

    /**
     * Leaves the ad view and broadcast receivers alone; callers handle those separately.
     */
    private void reset() {
        mAdConfiguration = null;
        mFullscreenAdConfiguration = null;
        mContentView = null;

        if (mRequesting != null) {
            mRequesting.cancel();
            mRequesting = null;
        }
    }

    /**
     * Picks the candidate with the lowest fitness; ties keep the earlier file, and files with
     * non-positive width or height are skipped. If none qualifies, falls back to the loaded ad's
     * first media file whatever its type, and returns null only when the ad has no media files.
     */
    private MediaFile selectBestMediaFile(List<MediaFile> mediaFiles) {
        double bestMediaFitness = Double.POSITIVE_INFINITY;
        MediaFile bestMediaFile = null;
        for (MediaFile m: mediaFiles) {
            final String mediaType = m.getType();
            final String mediaUrl = m.getUrl().toString();
            if (VIDEO_MIME_TYPES.contains(mediaType) && mediaUrl != null) {
                int mediaWidth = m.getWidth();
                int mediaHeight = m.getHeight();

                if (mediaWidth > 0 && mediaHeight > 0) {
                    // Take the most closest dimensions to the screen dimension
                    double mediaFitness = calculateFitness(mediaWidth, mediaHeight);
                    if (mediaFitness < bestMediaFitness) {
                        bestMediaFitness = mediaFitness;
                        bestMediaFile = m;
                    }
                }
            }
        }

        // Fall back to the first media file when none fits
        if (bestMediaFile == null && !mAdConfiguration.getVastAd().getMediaFiles().isEmpty()) {
            bestMediaFile = mAdConfiguration.getVastAd().getMediaFiles().get(0);
        }
        return bestMediaFile;
    }

    /**
     * Example with a 640x360 dp screen (ratio 1.778, area 230400): 640x360 scores 0; 480x360
     * scores 30·|ln 0.75| + 70·0.75²·|ln 0.75| ≈ 8.6 + 11.3 ≈ 20; 1280x720 scores 70·4²·ln 4 ≈
     * 1553. The squared area ratio makes oversized files cost far more than undersized ones.
     */
    private double calculateFitness(int width, int height) {
        double aspectRatio = (double) width / height;
        int area = width * height;

        double aspectRatioFitness = Math.abs(Math.log(aspectRatio / mScreenAspectRatio));
        double areaFitness = Math.pow((double) area / (double) mScreenArea, 2) *
                Math.abs(Math.log((double) area / (double) mScreenArea));

        return ASPECT_RATIO_WEIGHT * aspectRatioFitness + AREA_WEIGHT * areaFitness;
    }

    /**
     * Returns whether a cached file path was found and set.
     */
    private boolean updateBestMediaFileDiskUrl(TinyVastAd vastAd) {
        final String networkMediaFileUrl = vastAd.getBestMediaFileNetworkUrl();
        if (CacheService.containsKeyDiskCache(networkMediaFileUrl)) {
            final String filePathDiskCache = CacheService.getFilePathDiskCache(networkMediaFileUrl);

            vastAd.setBestMediaFileDiskUrl(filePathDiskCache);
            return true;
        }
        return false;
    }

    private void updateBestMediaFileNetworkUrl(TinyVastAd vastAd) {
        final MediaFile bestMediaFile = selectBestMediaFile(vastAd.getMediaFiles());
        // Leaves the network URL unset when selectBestMediaFile returns null.
        if (bestMediaFile != null) {
            vastAd.setBestMediaFileNetworkUrl(bestMediaFile.getUrl().toString());
        }
    }

    /**
     * Example: 1080x1920 px at density 3 becomes 640x360 dp after swapping to landscape, giving
     * ratio 1.778 and area 230400; ceil rounds fractional dp up.
     */
    private void initializeScreenDimensions() {
        // Use landscape dimensions: the longer side is the width
        Point screenDimensions = DeviceUtils.getDeviceDimensions(mContext);
        int screenWidth = Math.max(screenDimensions.x, screenDimensions.y);
        int screenHeight = Math.min(screenDimensions.x, screenDimensions.y);

        float density = mContext.getResources().getDisplayMetrics().density;
        int dpScreenWidth = (int) Math.ceil(screenWidth / density);
        int dpScreenHeight = (int) Math.ceil(screenHeight / density);

        mScreenAspectRatio = (double) dpScreenWidth / (double) dpScreenHeight;
        mScreenArea = dpScreenWidth * dpScreenHeight;
    }

    /**
     * Returns the stored positive ID for this key, or draws random longs until one is strictly
     * positive, stores it asynchronously and returns it. Because -1 marks absence and stored
     * values are positive, the same ID is reused across managers and launches that share these
     * preferences.
     */
    private Long generateIdentifier(String identifierKey) {
        final SharedPreferences pref = mContext.getSharedPreferences("apvSharedPreferences", 0);

        Long broadcastId = pref.getLong(identifierKey, -1L);
        if (broadcastId == -1L) {
            final Random rand = new Random();
            do {
                broadcastId = rand.nextLong();
            } while (broadcastId <= 0);

            final SharedPreferences.Editor editor = pref.edit();
            editor.putLong(identifierKey, broadcastId);
            editor.apply();
        }

        return broadcastId;
    }

    // ScreenStateBroadcastReceiverListener
    @Override
    public void onScreenOn() {
        onAdViewVisible();
    }

    /**
     * Drops the loaded ad and the view entirely, so the next onScreenOn goes down the reload path.
     */
    @Override
    public void onScreenOff() {
        // reset ad and remove ad view
        reset();

        if (mAdView != null) {
            mAdView.reset();
            Views.removeFromParent(mAdView);
            mAdView  = null;
        }
    }

    private void registerScreenStateBroadcastReceiver() {
        Log.d("register");

        // make sure we don't have duplicate registrations
        unregisterScreenStateBroadcastReceiver();

        mScreenStateBroadcastReceiver = new ScreenStateBroadcastReceiver(this);
        mScreenStateBroadcastReceiver.register(mContext);
    }

    private void unregisterScreenStateBroadcastReceiver() {
        Log.d("unregister");

        if (mScreenStateBroadcastReceiver != null) {
            mScreenStateBroadcastReceiver.unregister();
        }
    }

    private void registerAdManagerBroadcastReceiver(Context context) {
        unregisterAdManagerBroadcastReceiver();
        // Usually the same persisted value on each call; only the first call ever generates one.
        mAdManagerBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdManagerBroadcastIdentifier");
        mAdManagerBroadcastReceiver = new TinyAdManagerBroadcastReceiver(this, mAdManagerBroadcastIdentifier);
        mAdManagerBroadcastReceiver.register(context);
    }

    private void unregisterAdManagerBroadcastReceiver() {
        if (mAdManagerBroadcastReceiver != null) {
            mAdManagerBroadcastReceiver.unregister();
        }
    }

    public TinyAdManager(Context context, String pubId) {
        init(context, pubId, Env.PRODUCTION);
    }

    /**
     * DEVELOPMENT sets DEBUG logging, TEST sets WARNING, and any other environment leaves the
     * level unchanged.
     */
    public TinyAdManager(Context context, String pubId, Env env) {
        // set logger level
        if (env.equals(Env.DEVELOPMENT)) {
            Log.setLevel(Log.Level.DEBUG);
        } else if (env.equals(Env.TEST)) {
            Log.setLevel(Log.Level.WARNING);
        }
        init(context, pubId, env);
    }

}
