// Stand-in for the NordeLin ad SDK (com.nordelin.common.CacheService): the disk cache of downloaded files, one file
// per URL in the app's cache directory, named by the URL's SHA-1 (as HttpGetImageViewBitmapTask writes them).
package com.nordelin.common;

import android.content.Context;

import com.nordelin.common.util.Utils;

import java.io.File;

public class CacheService {
    private static File cacheDir;

    public static synchronized void initialize(Context context) {
        if (cacheDir == null) {
            cacheDir = context.getApplicationContext().getCacheDir();
        }
    }

    public static boolean containsKeyDiskCache(String key) {
        File file = fileFor(key);
        return file != null && file.exists();
    }

    /** The path the file for {@code key} has (or would have) in the cache, or null before initialize or without a key. */
    public static String getFilePathDiskCache(String key) {
        File file = fileFor(key);
        return file == null ? null : file.getAbsolutePath();
    }

    private static synchronized File fileFor(String key) {
        return cacheDir == null || key == null ? null : new File(cacheDir, Utils.sha1(key));
    }
}
