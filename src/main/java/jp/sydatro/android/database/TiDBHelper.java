/*
 * Opens the older database file named "sydatro" so values can be read from it; DBHelper calls
 * dbExists after a fresh copy of its own database. The single instance is kept in a static field
 * and built on the application context. dbExists only checks the file, getUser returns the first
 * row of the user table, and delete removes the file.
 */
package jp.sydatro.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * 古いバージョンのデータベースのカラムを取得するために実装されているクラスです
 * 古いバージョンが存在しない場合は、使用されません
 *
 */
public class TiDBHelper extends SQLiteOpenHelper {

    private final String TAG = this.getClass().getSimpleName();

    // COMMON
    private final Context mContext;
    private final File mDatabasePath;
    /**
     * Opens the database named "sydatro" at version 1. onCreate and onUpgrade are empty, so it
     * adds no schema and is only meant for reading an existing file.
     */
    private static TiDBHelper mInstance = null;
    private static final String DB_NAME = "sydatro";
    private static final int DATABASE_VERSION = 1;

    private TiDBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;

        // Get database path
        mDatabasePath = mContext.getDatabasePath(DB_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds the helper on the first call, using the application context so the stored instance
     * holds no activity. Later calls return that same instance whatever context they pass.
     */
    public static TiDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TiDBHelper(context.getApplicationContext());
        }

        return mInstance;
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        return this.getReadableDatabase();
    }

    /**
     * DBの存在をチェックする
     *
     * @param context
     * @return
     */
    public static boolean dbExists(Context context) {
        // Looks at the file path directly instead of opening the database, because opening it
        // through the helper would create an empty file when none exists.
        File dbFile = new File(context.getDatabasePath(DB_NAME).getAbsolutePath());
        return dbFile.exists();
    }

    public void delete() {
        // SQLiteDatabase.deleteDatabase also removes the journal and write-ahead side files next
        // to the database file.
        SQLiteDatabase.deleteDatabase(mDatabasePath);
    }

    /**
     * userテーブルのレコードを取得する
     *
     * @return Map<String,String>
     */
    public Map<String, String> getUser() {
        Map<String, String> results = new HashMap<String, String>();

        // Reads only the first row: each column value is fetched as a string and keyed by its
        // column name. A table with no rows leaves the map empty.
        Cursor cursor = this.openDataBase().query("user", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                results.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }

        cursor.close();

        return results;
    }
}
