/*
 * Keeps compressed bitmaps as prefixed files in one directory and tracks them in an access-ordered
 * map from key to file path, so the first entry is the least recently used. openCache checks the
 * directory and its free space, then returns a cache or null. put compresses a bitmap to a file,
 * records it and trims the oldest entries. get and containsKey also adopt files already on disk
 * that the map does not know yet. Every public read and write holds the map's own lock, and the
 * item count and byte total change together with the map.
 */
package jp.sydatro.android.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DiskLruCache {

    private static final String TAG = "DiskLruCache";

    private final File mCacheDir;
    /**
     * Item limit checked in flushCache together with the byte limit; exceeding either one starts
     * eviction.
     */
    private final int maxCacheItemSize = 64;	//アイテム数
    /**
     * Default of 10 MB, replaced by the value passed to the constructor.
     */
    private long maxCacheByteSize = 1024 * 1024 * 10;	// 10MB
    /**
     * Running totals: cacheSize mirrors the map size, and cacheByteSize sums the on-disk length of
     * each tracked file at the moment it was added.
     */
    private int cacheSize = 0;
    private int cacheByteSize = 0;
    private static final int IO_BUFFER_SIZE = 1024;
    private static final float LOAD_FACTOR = 0.75f;
    private static final int INITIAL_CAPACITY = 32;
    /**
     * Caps evictions per flushCache call, so one put removes at most four old files even if a
     * limit is still exceeded afterwards.
     */
    private static final int MAX_REMOVALS = 4;
    /**
     * The third constructor argument true orders iteration by access: get and put move a key to
     * the end and leave the least recently used key first. Compound steps also lock on this map
     * directly.
     */
    private final Map<String, String> mLinkedHashMap =
        Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));


    private static final String CACHE_FILENAME_PREFIX = "cache_";
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;

    /**
     * Restricts clearCache to files carrying the cache prefix, so other files in the directory are
     * kept.
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    /**
     * Private, so instances come only from the nested subclass that openCache creates.
     */
    private DiskLruCache(File cacheDir, long cacheByteSize) {
        mCacheDir = cacheDir;
        maxCacheByteSize = cacheByteSize;
    }
    /**
     * Concrete subclass returned by openCache; its static helpers call the API 8 and API 9 storage
     * methods.
     */
    public static class DiskLruCachePostEclair extends DiskLruCache {
        public DiskLruCachePostEclair(File cacheDir, long cacheByteSize) {
            super(cacheDir, cacheByteSize);
        }

        @TargetApi(9)
        protected static long getUsableSpace(File path) {
            return path.getUsableSpace();
        }

        @TargetApi(9)
        protected static boolean isExternalStorageRemovable() {
            return Environment.isExternalStorageRemovable();
        }

        @TargetApi(8)
        protected static File getExternalCacheDir(Context context) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                return dir;
            }
            // Used when getExternalCacheDir returns null: builds the per-package cache path under
            // the external storage root.
            String files = "/Android/data/" + context.getPackageName() + "/cache/";
            return new File(Environment.getExternalStorageDirectory().getPath() + files);
        }
    }

    /**
     * Creates the directory if it is missing, then returns null unless it is a writable directory
     * with more usable space than maxByteSize. For example, a 10 MB limit needs more than 10 MB
     * free, and exactly 10 MB free yields null.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        // 空き容量を確認
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        if (!cacheDir.isDirectory() || !cacheDir.canWrite() || getUsableSpace(cacheDir) <= maxByteSize) {
            return null;
        }

        return new DiskLruCachePostEclair(cacheDir, maxByteSize);
    }

    protected static long getUsableSpace(File path) { return DiskLruCachePostEclair.getUsableSpace(path); }
    protected static boolean isExternalStorageRemovable() {
        return DiskLruCachePostEclair.isExternalStorageRemovable();
    }
    protected static File getExternalCacheDir(Context context) {
        return DiskLruCachePostEclair.getExternalCacheDir(context);
    }

    /**
     * キャッシュの格納／更新
     * @param key
     * @param data
     */
    public void put(String key, Bitmap data) {
        synchronized (mLinkedHashMap) {
            //同じキーのキャッシュがあるかチェックする
            if (mLinkedHashMap.get(key) == null) {
                try {
                    //キャッシュの保存
                    final String file = createFilePath(mCacheDir, key);
                    if (writeBitmapToFile(data, file)) {
                        put(key, file);
                        flushCache();
                    } else {
                        // compress returned false, so the file opened for writing is removed and
                        // the map is left unchanged.
                        new File(file).delete();
                    }
                } catch (final FileNotFoundException e) {
                } catch (final IOException e) {
                    // A failed write or close removes the partly written file, recomputing its
                    // path from the key.
                    new File(createFilePath(mCacheDir, key)).delete();
                }

            }
        }
    }
    /**
     * Stores the path and adds the file's current length to the byte total; each caller already
     * holds the map lock.
     */
    private void put(String key, String file) {
        mLinkedHashMap.put(key, file);
        cacheSize = mLinkedHashMap.size();
        // キャッシュするイメージは圧縮して保存しているので、ファイルサイズは可変
        cacheByteSize += (new File(file)).length();
    }

    /**
     * キャッシュのメモリを解放(使われなくなった順)
     */
    private void flushCache() {
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        long eldestFileSize;
        int count = 0;

        //キャッシュ枚数が規定数に到達していない場合は削除しない
        //キャッシュサイズが上限を超えていなければ削除しない
        while (count < MAX_REMOVALS &&
                (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {
            eldestEntry = mLinkedHashMap.entrySet().iterator().next();
            eldestFile = new File(eldestEntry.getValue());
            // The length is read before deletion so the byte total drops by the file's actual
            // size.
            eldestFileSize = eldestFile.length();
            mLinkedHashMap.remove(eldestEntry.getKey());
            eldestFile.delete();
            cacheSize = mLinkedHashMap.size();
            cacheByteSize -=  eldestFileSize;
            count++;
        }
    }

    /**
     * キャッシュから取得
     * @param key
     * @return キャッシュがなければnull
     */
    public Bitmap get(String key) {
        synchronized (mLinkedHashMap) {
            final String file = mLinkedHashMap.get(key);
            if (file != null) {
                // The map get also marks the key as most recently used. The file is decoded on
                // every call, so each call yields a new Bitmap, or null if decoding fails.
                return BitmapFactory.decodeFile(file);
            } else {
                // For an unknown key, a file already at the expected path is registered in the map
                // before decoding; no flush runs on this path.
                final String existingFile = createFilePath(mCacheDir, key);
                if (new File(existingFile).exists()) {
                    put(key, existingFile);
                    return BitmapFactory.decodeFile(existingFile);
                }
            }
            return null;
        }
    }

    /**
     * Returns the last len characters after three dots; for example ("abcdef", 3) gives "...def".
     * A len above the string length throws.
     */
    private String subStrRight(String str, int len) {
        String s = "...";
        return s + str.substring(str.length() - len,str.length());
    }

    /**
     * キャッシュがあるかチェック
     * @return boolean true = キャッシュあり
     */
    public boolean containsKey(String key) {

        synchronized (mLinkedHashMap) {
        //ローカルからの取得に対応
        if (mLinkedHashMap.containsKey(key)) { return true; }

        // As in get, a file already on disk under the key is registered, so later lookups hit the
        // map.
        final String existingFile = createFilePath(mCacheDir, key);
        if(new File(existingFile).exists()) {
            put(key, existingFile);
            return true;
        }

        return false;
        }
    }

    public void clearCache() {
        clearCache(mCacheDir);
    }

    public static void clearCache(Context context, String uniqueName) {
        File cacheDir = getDiskCacheDir(context, uniqueName);
        clearCache(cacheDir);
    }

    private static void clearCache(File cacheDir) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        final File[] files = cacheDir.listFiles(cacheFileFilter);
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Uses the internal cache directory only when external storage is not mounted and is
        // removable; otherwise it uses the external cache directory. For example, uniqueName
        // "thumbs" yields <cache>/thumbs.
        final String cachePath =
                !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageRemovable() ?
                        context.getCacheDir().getPath() : getExternalCacheDir(context).getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static String createFilePath(File cacheDir, String key) {
        // The key is placed in the file name unchanged, so it must be valid as a file name; key
        // "abc" in /x gives /x/cache_abc.
        return cacheDir.getAbsolutePath()
                + File.separator
                + CACHE_FILENAME_PREFIX
                + key;
    }

    /**
     * ビットマップ圧縮設定用のメソッド
     * @param format
     * @param quality
     */
    public void setCompressParams(Bitmap.CompressFormat format, int quality) {
        mCompressFormat = format;
        mCompressQuality = quality;
    }

    /**
     * 圧縮し、ストレージに保存するメソッド
     * @param bitmap
     * @param file
     * @return boolean
     */
    private boolean writeBitmapToFile(Bitmap bitmap, String file) throws IOException, FileNotFoundException {
        OutputStream out = null;
        boolean result = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
            result = bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            // Closing in finally releases the file even when compress throws. The close flushes
            // the buffered bytes, so the length that put reads afterwards covers the whole image.
            if (out != null) { out.close(); }
        }
        return result;
    }
}
