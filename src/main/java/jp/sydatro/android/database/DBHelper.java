package jp.sydatro.android.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.lib.ExceptionReport;

/**
 * Singleton helper. On first construction it copies the bundled database asset into the app's
 * database path. Later upgrades run per-version SQL asset files.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	private final String TAG = this.getClass().getSimpleName();

	// COMMON
	private final Context mContext;
	private final File mDatabasePath;

	// DATA
	private static DBHelper mInstance = null;
	private static final String DB_NAME_ASSET = "sydatro.db";
	private static final String DB_NAME = "sydatro.db";
	private static final int DATABASE_VERSION = 15;

	/**
	 * The constructor runs the asset copy, so the database file exists before getInstance returns.
	 */
	private DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);

		mContext = context;

		// Get database path
		mDatabasePath = mContext.getDatabasePath(DB_NAME);

		// Create database
		createDataBaseIfNotExist();
	}

	public static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			// Holds the application context, so the singleton never keeps an Activity alive.
			mInstance = new DBHelper(context.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * Call from constructor
	 */
	public void createDataBaseIfNotExist() {
		// Database exist or not
		boolean dbExist = checkDataBaseExists();

		if (!dbExist) {
			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase().close();

			try {
				copyDataBaseFromAsset();
				// This runs only right after a fresh copy. The switch flag is set only on a first
				// launch where the older "sydatro" database file is present.
				Ti2Native();
			} catch (IOException e) {
				ExceptionReport.log(e);
			}
		}
	}

	private void Ti2Native() {
		if (TiDBHelper.dbExists(mContext)) {
			GlobalVars.doSwitchTi2Native = true;
		}
	}

	/**
	 * Check database
	 *
	 * @return
	 */
	private boolean checkDataBaseExists() {
		File dbFile = new File(mDatabasePath.getAbsolutePath());

		return dbFile.exists();
	}

	/**
	 * copy db file from asset database to local database path
	 *
	 * @throws IOException
	 */
	private void copyDataBaseFromAsset() throws IOException {
		// Open your local db as the input stream
		InputStream mInput = mContext.getAssets().open(DB_NAME_ASSET);
		// Path to the just created empty db
		// Open the empty db as the output stream
		OutputStream os = null;
		try {
			os = new FileOutputStream(mDatabasePath);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int size;
			// read returns -1 at end of stream, which ends the loop.
			while ((size = mInput.read(buffer)) > 0) {
				os.write(buffer, 0, size);
			}

			os.flush();
		} finally {
			// Close the streams
			try {
				if (os != null) {
					os.close();
				}
			} finally {
				mInput.close();
			}
		}

		// DBバージョンを指定
		openDataBase().setVersion(DATABASE_VERSION);

		// SQLファイルを実行
		if (this.countTables() < 10) {
			// The base SQL file runs only when the copied file has fewer than 10 entries of type
			// 'table' in sqlite_master.
			Log.i(TAG, "execSql");
			this.execSql(this.openDataBase(), "sydatro_3_0_0.sql");
		}
	}

	/**
	 * Every caller gets the same readable handle.
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		return this.getReadableDatabase();
	}

	/**
	 * Does nothing, so close calls from callers leave the shared connection open for the
	 * singleton's lifetime. Not synchronized: a caller inside a transaction (ModelBase.deleteAll)
	 * would wait here for User.saveProfile, which holds this helper while it waits for that
	 * transaction's connection.
	 */
	@Override
	public void close() {
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

	}

	/**
	 * Runs in order. From version 0 or 1, cached data tables and selected status keys are cleared.
	 * From 1 or 2, to_3_0_7.sql runs. Then the numbered schema files run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
	                      int newVersion) {

		// 古いバージョンはdeleteで対応
		if (oldVersion == 0 || oldVersion == 1) {
			// データ
			db.delete("user_data", null, null);
			db.delete("album", null, null);
			db.delete("photo", null, null);
			db.delete("r_album_photo", null, null);
			db.delete("status", "`key`='cc_last_read'", null);
			db.delete("status", "`key`='latest_album_id'", null);
			db.delete("status", "`key` like 'latest_album_photo_id_%'", null);
			db.delete("status", "`key` like 'latestDataId%'", null);
		}

		// バージョン3未満はSQLファイルを実行
		if (oldVersion != 0 && oldVersion < 3) {
			this.execSql(db, "to_3_0_7.sql");
		}

		// 新マイグレーション方法
		this.migrateDb(db, oldVersion, newVersion);
	}

	/**
	 * スキーマファイル名の規則に従い、マイグレーションを実行します
	 * スキーマファイルの名前は、マイグレーション後のバージョンと対応しています
	 *
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void migrateDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		// インストール時はスキップ
		if (oldVersion == 0) {
			return;
		}

		// Example: old 12 and new 15 run schema_v13, schema_v14 and schema_v15 in that order. A
		// version with no file is skipped, because execSql ignores FileNotFoundException.
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			String schema_file = "schema_v" + version + ".sql";
			this.execSql(db, schema_file);
		}
	}

	/**
	 * テーブル数をカウントします
	 *
	 * @return
	 */
	private int countTables() {
		Cursor cursor = openDataBase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				, null);
		int tableCount = 0;
		// Counts rows by stepping until past the last one. An empty result gives 0.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				cursor.moveToNext();
				tableCount++;
			}
		}
		cursor.close();
		return tableCount;
	}

	/**
	 * SQLを実行します
	 *
	 * @param db
	 * @param sqlFileName SQLファイル名
	 */
	private void execSql(SQLiteDatabase db, String sqlFileName) {
		AssetManager assetManager = mContext.getResources().getAssets();

		InputStream in;
		try {
			in = assetManager.open(sqlFileName);
			String sqlText = this.readFile(in);
			// All statements of one file commit together.
			db.beginTransaction();
			// Statements are split on ";" followed by a line break, and ";" is added back. So a
			// ";" at a line end inside a statement would split it. Example: "A;\nB;\n" runs "A;"
			// and "B;". Trailing empty pieces are dropped by split.
			for (String sql : sqlText.split(";\n")) {
				db.execSQL(sql + ";");
			}
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (FileNotFoundException e) {
			// アップデートでない場合はファイルがない
		} catch (IOException e) {
			ExceptionReport.log(e);
		}

	}

	/**
	 * Read SQL file
	 *
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private String readFile(InputStream is) throws IOException {
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(is));

			StringBuilder sb = new StringBuilder();
			String line;

			while ((line = br.readLine()) != null) {
				// Every line gets "\n" back, since readLine strips both "\n" and "\r\n". This lets
				// the ";\n" split work with either line ending.
				sb.append(line + "\n");
			}

			return sb.toString();

		} finally {
			if (br != null) {
				br.close();
			}
		}
	}
}
