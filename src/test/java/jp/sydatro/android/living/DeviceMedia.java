/*
 * Gives the tests a media store: a content provider registered under MediaStore's authority and
 * backed by an in-memory SQLite database, with one table for images and one for videos. image and
 * video insert rows through the app's content resolver and return the new ids. query, insert,
 * update and delete take the URI's second path segment as the table name, so images and video URIs
 * each reach their own table. install has to run before the helpers, since their inserts go to
 * whichever provider holds the authority.
 */
package jp.sydatro.android.living;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's media store for the tests (a device has it, Robolectric doesn't): images and videos
 * in tables of their own, at MediaStore's content URIs (content://media/<volume>/images|video/media[/id]).
 */
public class DeviceMedia extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the media store of this test and returns it. */
    public static DeviceMedia install() {
        // Robolectric creates the provider and calls onCreate, which builds the tables.
        return Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** An image of the bucket, as the camera or gallery would have stored it; returns its id. */
    public static long image(String bucket, long modified) {
        ContentValues v = new ContentValues();
        // The bucket id is derived from the name, so images of the same bucket share an id.
        v.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A real JPEG is written to the cache directory so that code reading the row's DATA path
        // finds an image it can decode; the name joins bucket and time, e.g. "Camera" and 1700
        // give Camera1700.jpg.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), bucket + modified + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** A video of this length; returns its id. */
    static long video(int durationMs, long modified) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, modified);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // No file is written for a video; only its path, duration and time are stored.
        v.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/Camera/" + modified + ".mp4");
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v));
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so each provider starts with empty tables.
        db = SQLiteDatabase.create(null);
        for (String t : new String[] {"images", "video"}) {
            // Both tables share one column set, so image and video rows can be queried with the
            // same projections; orientation defaults to 0 when an insert leaves it out.
            db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, _data TEXT, mime_type TEXT, datetaken INTEGER,"
                    + " date_modified INTEGER, duration INTEGER, orientation INTEGER DEFAULT 0)");
        }
        return true;
    }

    /** content://media/<volume>/<table>/media[/<id>] */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        // For the external images URI the segments are external, images, media; any other third
        // segment gets an empty cursor with only an _id column.
        if (!"media".equals(path.get(2))) {
            return new android.database.MatrixCursor(new String[] {"_id"}); // no thumbnails made yet
        }
        // A fourth segment is a row id and replaces the caller's selection, e.g.
        // .../images/media/7 selects _id 7.
        if (path.size() > 3) {
            selection = "_id = ?";
            args = new String[] {path.get(3)};
        }
        return db.query(path.get(1), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getPathSegments().get(1), null, values);
        // Observers registered on the URI are told of the insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(1), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPathSegments().get(1), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
