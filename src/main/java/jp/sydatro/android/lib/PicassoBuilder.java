/*
 * Builds one shared Picasso on first use and returns it on every later call. Its downloader is an
 * OkHttp client with a default TLS socket factory and an HTTP disk cache in the "images" cache
 * directory. Its memory cache is an LruCache of one eighth of the app's memory class. mCache is
 * assigned only while with() builds the client, so the two cache counters need with() to have run
 * first.
 */
package jp.sydatro.android.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import jp.sydatro.android.GlobalVars;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Picasso(ImageView画像読込系)向けのシングルトンクラスです。
 * オーダーメードでカスタマイズされており、Picasso利用の際に独自設定を行った場合は副作用があります。
 */
public class PicassoBuilder {
    private final static String TAG = PicassoBuilder.class.getSimpleName();
    /**
     * Null until the first with() call creates the OkHttp client.
     */
    static Cache mCache;
    private static Picasso singleton = null;

    public static Picasso with(Context context) {
        // Only the first call builds; later calls ignore their context and return the same
        // instance.
        if (singleton == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(PicassoBuilder.createDownloader(context));
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {

                }
            });

            int calculateMemoryCacheSize = calculateMemoryCacheSize(context);
            // Picasso's LruCache size is in bytes. For example, a memory class of 64 gives 64 *
            // 1024 * 1024 / 8 = 8,388,608 bytes.
            LruCache memoryCache = new LruCache(calculateMemoryCacheSize);
            builder.memoryCache(memoryCache);

            singleton = builder.build();
        }
        return singleton;
    }

    public static void debugCacheState() {
    }

    public static int getDiskCacheHitCount() {
        // Counts hits in the OkHttp disk cache, not in the memory cache.
        return mCache.hitCount();
    }

    public static int getRequestCount() {
        return mCache.requestCount();
    }

    private static Downloader createDownloader(Context context) {
        OkHttpClient okHttp3Client = createClient(context);
        return new OkHttp3Downloader(okHttp3Client);
    }

    private static OkHttpClient createClient(Context context) {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);

        } catch (GeneralSecurityException e) {
            // According to the documentation for SSLContext, it's safe to ignore
            // this exception on any modern Android device.
            throw new AssertionError(); // The system has no TLS. Just give up.
        }


        // Same "images" directory that WNLruCache opens its DiskLruCache in.
        mCache = new Cache(DiskLruCache.getDiskCacheDir(context, "images"), GlobalVars.DISK_CACHE_MEMORY_MAX_SIZE);
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .cache(mCache)
                .build();
    }

    /**
     * Returns an appropriate value to use for the size of the LruMemoryCache when
     * automatically created.
     */
    static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        // Target 1/8 of the available heap.
        return 1024 * 1024 * memoryClass / 8;
    }


    /**
     * Unchecked cast to the type the caller assigns to; a mismatch surfaces as ClassCastException
     * at that assignment.
     */
    static <T> T getService(Context context, String key) {
        //noinspection ResourceType
        return (T) context.getSystemService(key);
    }

}
