/*
 * Volley image cache with two levels: a memory LruCache of one eighth of the maximum heap, counted
 * in KB, and a DiskLruCache in the "images" cache directory. getBitmap checks memory and then
 * disk, and putBitmap writes to both under the same key. The key is the URL with slashes turned
 * into underscores and some punctuation removed.
 */
package jp.sydatro.android.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.sydatro.android.GlobalVars;

/**
 * ImageLoaderのためのカスタムキャッシュクラスです。VolleyのImageLoaderを調べるとわかります
 * 実態は、LruCacheとDiskLruCacheを切り替えているだけです。
 */
public class WNLruCache implements ImageLoader.ImageCache {
    private final static String TAG = WNLruCache.class.getSimpleName();

    private Context mContext;
    private DiskLruCache mDiskCache;
    private LruCache<String, Bitmap> mMemoryCache;

    @SuppressLint("NewApi")
    public WNLruCache(Context context) {
        //キャッシュ容量を見るソース (KB単位)
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        //利用可能なメモリの1/8を割り当てます
        final int cacheSize = maxMemory / 8;

        this.mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @SuppressLint("NewApi")
            protected int sizeOf(String key, Bitmap bitmap) {
                // Returns KB to match the cache size; a 1000x1000 ARGB_8888 bitmap is 4,000,000
                // bytes, or 3,906 KB.
                return bitmap.getByteCount() / 1024;
            }
        };

        this.mContext = context;
        this.mDiskCache = DiskLruCache.openCache(this.mContext, DiskLruCache.getDiskCacheDir(this.mContext, "images"), GlobalVars.DISK_CACHE_MEMORY_MAX_SIZE);
    }

    public Bitmap getBitmap(String url) {
        try {
            final String key = this.createCacheKeyFromUrl(url);
            Bitmap bitmapCache = this.mMemoryCache.get(key);
            if (bitmapCache == null) {
                // A disk hit is returned without being put back into the memory cache.
                bitmapCache = this.mDiskCache.get(key);
            }
            return bitmapCache;
        } catch (NullPointerException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    public void putBitmap(String url, final Bitmap data) {
        final String key = this.createCacheKeyFromUrl(url);
        this.mMemoryCache.put(key, data);
        this.mDiskCache.put(key, data);

    }

    private String createCacheKeyFromUrl(String url) {
        final Matcher matcher1 = Pattern.compile("/").matcher(url);
        final String url1 = matcher1.replaceAll("_");
        final Matcher matcher2 = Pattern.compile("[#,:?&]").matcher(url1);
        return matcher2.replaceAll("");
    }

}
