/*
 * Describes one stamp by its group name and its value, which is its index within the group, and
 * can point to an original-stamp directory. Factory methods build single stamps or a whole group,
 * sized by the group's stamp_size record. Images load into a WNImageView through StampUtils or
 * Picasso, either from a local file or by downloading and then caching as PNG. For original
 * stamps, revision caches the last lookup. It starts as null, so the first check always asks
 * StampUtils.
 */
package jp.sydatro.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.RunOnAnotherThread;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.stamp.StampUtils;

import org.apache.commons.lang3.math.NumberUtils;

public class Stamp
{
    public String stamp_group_name;
    public String stamp_value;
    public String sort_order;
    /**
     * An empty directory marks a plain stamp, and isOriginal tests for it.
     */
    public String original_stamp_directory = "";
    private String revision = null;
    public Boolean downloading = false;

    public static final String MODE_TWEET = "tweet";
    public static final String MODE_REPLY = "reply";

    /**
     * sort_order copies stampValue, so stamps sort by their value string.
     */
    private Stamp(String stampGroupName, String stampValue)
    {
        this.stamp_value = stampValue;
        this.stamp_group_name = stampGroupName;
        this.sort_order = stampValue;
    }

    private Stamp(String stampGroupName, String stampValue, String originalStampDirectory)
    {
        this.stamp_value = stampValue;
        this.stamp_group_name = stampGroupName;
        this.sort_order = stampValue;
        this.original_stamp_directory = originalStampDirectory;
    }

    public boolean isOriginal()
    {
        return !"".equals(this.original_stamp_directory) && this.original_stamp_directory != null;
    }

    /**
     * Requires an original stamp. The revision is fetched again on each call unless an earlier
     * lookup stored "", which then short-circuits every later call to false. A fetched revision of
     * "0000" also yields false.
     */
    public boolean isComposited(Context context)
    {
        if (!this.isOriginal())
        {
            return false;
        }
        if ("".equals(this.revision))
        {
            return false;
        }
        this.revision = StampUtils.getLatestOriginalStampRevision(context, this);
        return !"0000".equals(this.revision);
    }

    /**
     * Returns "" for plain stamps, and once a lookup has stored "". Otherwise it fetches and
     * stores the latest revision.
     */
    public String getRevision(Context context)
    {
        if (!this.isOriginal())
        {
            return "";
        }
        if ("".equals(this.revision))
        {
            return "";
        }
        this.revision = StampUtils.getLatestOriginalStampRevision(context, this);
        return this.revision;
    }

    /**
     * Same gating as isComposited, but it reads the cached revision without refreshing it, then
     * checks that the LINE image file exists on disk.
     */
    public boolean hasLineImage(Context context)
    {
        if (!this.isOriginal())
        {
            return false;
        }
        if ("".equals(this.revision))
        {
            return false;
        }
        String path = StampUtils.getLineImagePath(context, this);
        return new File(path).exists();
    }

    /**
     * Same gating, checking the Instagram image file.
     */
    public boolean hasInstagramImage(Context context)
    {
        if (!this.isOriginal())
        {
            return false;
        }
        if ("".equals(this.revision))
        {
            return false;
        }
        String path = StampUtils.getInstagramImagePath(context, this);
        return new File(path).exists();
    }

    public static Stamp getInstance(String stampGroupName, String stampValue)
    {
        return getInstance(stampGroupName, stampValue, "");
    }

    /**
     * A null group or value gives null instead of a stamp, so callers must check the result.
     */
    public static Stamp getInstance(String stampGroupName, String stampValue, String originalStampDirectory)
    {
        if (stampGroupName == null || stampValue == null)
        {
            return null;
        }

        return new Stamp(stampGroupName, stampValue, originalStampDirectory);
    }

    /**
     * Loading runs on a RunOnAnotherThread, so this returns before the image is set.
     */
    public static void setStampImage(Context context, Stamp stamp, WNImageView iv) {
        new RunOnAnotherThread() {
            @Override
            public void execute() {
                setStampImageInsideThread(context, iv, stamp);
            }
        };
    }

    /**
     * fileName is the segment between the last "/" and ".png". For a URL ending in
     * .../animal/3.png it is "3". The URL must contain ".png" after the last slash, or substring
     * throws.
     */
    public static void setStampImageFromUrl(Context context, String type, WNImageView iv, String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".png"));

        File file = null;
        // With a type, the local path is the stamp directory plus everything from the last
        // occurrence of type, for example animal/3.png. If the URL lacks type, the method returns
        // without loading anything.
        if (!"".equals(type)) {
            if (url.lastIndexOf(type) != -1) {
                file = new File(StampUtils.getStampDir(context) + url.substring(url.lastIndexOf(type)));
            }
        } else {
            file = new File(StampUtils.getStampImagePath(context, type, fileName));
        }

        if (file == null) {
            return;
        }

        // A cached file loads directly. Otherwise the URL is fetched and the drawn bitmap is saved
        // to the same path, so the next call finds it.
        if (file.exists()) {
            Picasso.get().load(file).config(Bitmap.Config.RGB_565).into(iv);
        } else {
            final String url_file = url;
            final String path = file.getPath();
            // Download the image and cache it locally once loaded
            new RunOnAnotherThread() {
                @Override
                public void execute() {
                    Picasso.get().load(url_file).config(Bitmap.Config.RGB_565).into(iv, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Reads the bitmap back from the view that Picasso has just filled.
                            // This works only if that drawable is a BitmapDrawable.
                            Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                            FileSystem.savePngFile(bmp, path);
                        }

                        @Override
                        public void onError(Exception e) {
                            WNTracker.sendException("setImage is failed");
                        }
                    });

                }
            };
        }
    }

    private static void setStampImageInsideThread(Context context, WNImageView iv, Stamp stamp)
    {
        StampUtils.setImage(context, iv, stamp);
    }

    public static List<Stamp> getStampList(String groupName)
    {
        return getStampList(groupName, "");
    }

    /**
     * Builds one stamp for each slot in the group, with values counted from 1. A stamp_size of "3"
     * gives "1", "2", "3". A missing group or a non-numeric size returns null, not an empty list.
     */
    public static List<Stamp> getStampList(String groupName, String orignalStampDirectory)
    {
        List<Stamp> results = new ArrayList<Stamp>();
        StampGroup stampGroup = StampGroup.loadById(StampGroup.class, groupName);
        if (stampGroup == null)
        {
            return null;
        }
        String size = stampGroup.stamp_size;

        if (!NumberUtils.isNumber(size))
        {
            return null;
        }

        int cnt = Integer.parseInt(size);
        for (int idx = 0; idx < cnt; ++idx)
        {
            results.add(new Stamp(groupName, String.valueOf(idx + 1), orignalStampDirectory));
        }
        return results;
    }

    /**
     * Loads the group by this stamp's group name and returns that record's stamp_group_name, or
     * null if no group is found.
     */
    public String getStampKey()
    {
        StampGroup stampGroup = StampGroup.loadById(StampGroup.class, stamp_group_name);

        if (stampGroup == null)
        {
            return null;
        }

        return stampGroup.stamp_group_name;
    }
}
