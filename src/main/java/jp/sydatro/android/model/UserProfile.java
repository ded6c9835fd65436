/*
 * Stores per-user key/value profile entries in the user_profile table. Saving upserts on the
 * user_id and key pair, and the static helpers delete all of a user's entries or read the
 * "name_screen" value as the user's name.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;

@DatabaseTable(tableName = "user_profile")
public class UserProfile extends ModelBase {
	private static final long serialVersionUID = 1L;
	private static final String TAG = UserProfile.class.getSimpleName();

	@DatabaseField(id = true)
	public String user_id;
	@DatabaseField
	public String key;
	@DatabaseField
	public String val;

	/**
	 * Returns saveWithDao's result. The helper is closed after saveWithDao returns.
	 */
	@Override
	public boolean save() {
		DBHelper db = createDBHelper();
		Dao<UserProfile, String> dao = getDao(UserProfile.class, db);
		boolean saved = saveWithDao(dao);
		db.close();
		return saved;
	}

	/**
	 * Upsert on the user_id and key pair. A new pair creates a row, an existing one has only val
	 * updated. Returns false when the query fails.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends ModelBase> boolean saveWithDao(Dao<T, String> dao) {
		// 同じuser_id, keyのレコードが無いか探す
		try {
			// Looks up an existing row for this user_id and key to choose between create and
			// update.
			List<T> datas = dao.query(dao.queryBuilder().where().eq("user_id", user_id).and().eq("key", key).prepare());

			if (datas.size() == 0) {
				// 無い場合は新規レコード作成
				dao.create((T) this);
			} else {
				// 有る場合は更新
				UpdateBuilder<T, String> update = dao.updateBuilder();
				// Only val changes; user_id and key pick the row.
				update.updateColumnValue("val", val);
				update.where().eq("user_id", user_id).and().eq("key", key);
				update.update();
			}
		} catch (SQLException e) {
			ExceptionReport.log(e);
			return false;
		}

		return true;
	}

	/**
	 * Removes every profile row of the user; SQL failures are logged, not thrown.
	 */
	public static void deleteByUserId(String user_id) {
		DBHelper helper = createDBHelper();
		Dao<UserProfile, String> dao = getDao(UserProfile.class, helper);
		try {
			DeleteBuilder<UserProfile, String> delete = dao.deleteBuilder();
			delete.where().eq("user_id", user_id);

			delete.delete();
		} catch (SQLException e) {
			ExceptionReport.log(e);
		}
	}

	/**
	 * Returns the val of the user's name_screen entry, or "" when none is found or the query
	 * fails; with several matches the first one returned is used.
	 */
	public static String getUserName(String user_id) {
		DBHelper helper = createDBHelper();
		Dao<UserProfile, String> dao = getDao(UserProfile.class, helper);
		List<UserProfile> userProfiles = null;

		try {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("user_id", user_id);
			m.put("key", "name_screen");
			userProfiles = dao.queryForFieldValues(m);
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}

		if (userProfiles == null || userProfiles.size() == 0) {
			return "";
		}

		return userProfiles.get(0).val;
	}
}
