/*
 * Stores per-user measurement records (height, weight, blood pressure, sizes and others, told
 * apart by data_type_id) in the local user_data table and keeps them in step with the server.
 * Network loads fetch JSON, turn each item into a record, save the batch in one transaction and
 * note the newest data id and a cache-control timestamp in Status. Incremental loads also apply
 * the server's delete instructions. Each query helper opens a DBHelper, runs one ORMLite query,
 * logs any SQL failure and returns an empty or null result instead of throwing. getDefaultTab
 * picks a screen tab from the user's age or the type of their latest record.
 */
package jp.sydatro.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNCommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "user_data")
public class UserData extends ModelBase {
	private static final long serialVersionUID = 1L;
	private static final String TAG = UserData.class.getSimpleName();

	/**
	 * Values for data_type_id, compared with equals as strings, so only these exact texts match.
	 */
	public static final String TYPE_HEIGHT = "1";
	public static final String TYPE_WEIGHT_KG = "2";
	public static final String TYPE_BSI = "3";
	public static final String TYPE_BMI = "7";
	public static final String TYPE_WEIGHT_G = "17";
	public static final String TYPE_PRESS_M_MAX = "11";
	public static final String TYPE_PRESS_M_MIN = "12";
	public static final String TYPE_PRESS_E_MAX = "14";
	public static final String TYPE_PRESS_E_MIN = "15";
	public static final String TYPE_CLOTH = "18";
	public static final String TYPE_SHOES = "19";

	public static final String COURSE_CHILD = "10";
	public static final String COURSE_WEIGHT = "20";
	public static final String COURSE_PRESS = "30";
	public static final String COURSE_BSI = "50";

    /**
     * Tab ids returned by getDefaultTab: three child tabs by age band and three adult tabs by
     * latest record type.
     */
    public static final int TAB_CHILD1 = 1;
    public static final int TAB_CHILD2 = 2;
    public static final int TAB_CHILD3 = 3;
    public static final int TAB_ADULT1 = 4;
    public static final int TAB_ADULT2 = 5;
    public static final int TAB_ADULT3 = 6;

	public static final int NO_TAB_SIZES = 9;

	/**
	 * Primary key; treatDeleteCacheController deletes rows by this column.
	 */
	@DatabaseField(id = true)
	public String data_id;
	@DatabaseField
	public String user_id;
	@DatabaseField
	public String data_type_id; // 種別のID。1:身長 など
	@DatabaseField
	public String unit; // 単位。cm, mg/dL など
	@DatabaseField
	public String value; // 数値。12.3 など
	@DatabaseField
	public String data_date; // 日付（時分秒省略）。2012-12-31 など
	@DatabaseField
	public String regist_date; // データの登録日付

	public UserData() {
	}

	/**
	 * The base constructor fills the fields, then data_type_id is read from the "data_type" key;
	 * if that key is missing the error is logged and construction still completes.
	 */
	public UserData(JSONObject json) {
		super(json);

		try {
			this.data_type_id = json.getString("data_type");
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
	}

	/**
	 * Returns an empty list on SQL failure; the helper is closed either way.
	 */
	public static List<UserData> findAll() {
		DBHelper db = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, db);

		try {
			return dao.query(dao.queryBuilder().orderBy("sort_order", true).prepare());
		} catch (SQLException e) {
			ExceptionReport.log(e);
			return new ArrayList<UserData>();
		} finally {
			db.close();
		}
	}

	/**
	 * Runs every record's saveWithDao inside one transaction on the helper's connection source;
	 * SQL failures are logged, not thrown, and the helper is closed afterwards.
	 */
	private static void saveAll(final List<UserData> datas) {
		DBHelper helper = createDBHelper();
		final Dao<UserData, String> dao = getDao(UserData.class, helper);

		try {

			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {

				@Override
				public Void call() {
					for (UserData data : datas) {
						data.saveWithDao(dao);
					}

					return null;
				}
			});
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}

	}

	/**
	 * Fetches a user's full history, saves it and hands the parsed list to listener under the name
	 * "loadDataFirstTime"; a JSON failure reports error(null, null).
	 */
	public static void loadDataFirstTime(final Context context, String userId, final WNEventListener listener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", userId);

		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.get(context, "dataFirstTime", params, new WNEventListener(context, new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject json = (JSONObject) object;
					List<UserData> datas = parseAndSaveDatasFromNet(json);

					// The cache-control timestamp is set here only when none is stored yet, so a
					// value already advanced by loadLatestData is kept.
					if (Status.getVal("cc_lastread:health").equals("")) {
						Status.setVal("cc_lastread:health", json.getJSONObject("data").getString("timestamp"));
					}

					listener.success("loadDataFirstTime", datas);

				} catch (JSONException e) {
					ExceptionReport.log(e);
					listener.error(null, null);
				}
			}

			@Override
			public void onError(String message, Object object) {
				listener.error(message, object);
			}
		}));
	}

	/**
	 * Incremental fetch: sends the last known data id and the stored cache-control timestamp,
	 * saves new records and applies any delete instructions.
	 */
	public static void loadLatestData(final Context context, String userId, String latestDataId, final WNEventListener listener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", userId);
		params.put("latestDataId", latestDataId);
		params.put("cc_lastread:health", Status.getVal("cc_lastread:health"));

		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.get(context, "latestData", params, new WNEventListener(context, new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object object) {

				try {
					JSONObject json = (JSONObject) object;
					List<UserData> datas = parseAndSaveDatasFromNet(json);

					// The count reported is new records plus cache-control entries; for example 3
					// records and 2 entries give 5.
					int affectRow = datas.size();

					if (json.getJSONObject("data").has("cache_controlls")) {
						affectRow += treatDeleteCacheController(json.getJSONObject("data").getJSONObject("cache_controlls"));
						// The timestamp advances only when the response carries cache_controlls,
						// and only after the deletes have been applied.
						Status.setVal("cc_lastread:health", json.getJSONObject("data").getJSONObject("cache_controlls").getString("timestamp"));
					}

					listener.success("loadLatestData", affectRow);

				} catch (JSONException e) {
					ExceptionReport.log(e);
					listener.error(null, null);
				}
			}

			@Override
			public void onError(String message, Object object) {
				listener.error(message, object);
			}
		}));
	}

	/**
	 * Expects a data.data array; an empty array saves nothing and leaves Status untouched.
	 */
	private static List<UserData> parseAndSaveDatasFromNet(JSONObject object) throws JSONException {

		JSONArray jsons = object.getJSONObject("data").getJSONArray("data");
		List<UserData> datas = new ArrayList<UserData>();

		if (jsons.length() > 0) {
			for (int d = 0; d < jsons.length(); d++) {
				JSONObject json = (JSONObject) jsons.get(d);
				datas.add(new UserData(json));
			}

			saveAll(datas);
			// The Status key joins the prefix with the first item's user_id (user 42 gives
			// "latestDataId42") and stores that item's data_id.
			Status.setVal("latestDataId" + datas.get(0).user_id, datas.get(0).data_id);
		}

		return datas;
	}

	/**
	 * Returns records of the given types with dates from from to to inclusive, both bounds cut to
	 * the date by Moment.truncateTime, grouped by date; an empty UserDatas on SQL failure.
	 */
	public static UserDatas loadDataFromTo(String userId, String from, String to, List<String> dataTypeIds) {
		DBHelper db = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, db);

		try {
			// data_date is text, so ge and le compare strings; this follows date order only while
			// every value has the same fixed-width year-month-day form.
			return UserDatas.create(dao.query(dao.queryBuilder().orderBy("data_date", false).where().eq("user_id", userId).and()
					.ge("data_date", Moment.truncateTime(from)).and().le("data_date", Moment.truncateTime(to)).and().in("data_type_id", dataTypeIds)
					.prepare()));
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			db.close();
		}

		return new UserDatas();
	}

	/**
	 * Newest record among the given types by data_date, or null when there is none or the query
	 * fails.
	 */
	public static UserData loadOneLatestDataByDataTypeIds(String userId, List<String> dataTypeIds) {
		DBHelper db = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, db);

		try {
			List<UserData> results = dao.query(dao.queryBuilder().orderBy("data_date", false).limit(1L).where().eq("user_id", userId).and()
					.in("data_type_id", dataTypeIds).prepare());
			if (results.size() == 0) {
				return null;
			}
			return results.get(0);
		} catch (SQLException e) {
			ExceptionReport.log(e);
			return null;
		} finally {
			db.close();
		}
	}
	
/**
 * Newest record of any type for the user, or null; getDefaultTab relies on this.
 */
public static UserData loadOneLatestData(String userId) {
		
		DBHelper db = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, db);

		try {
			List<UserData> results = dao.query(dao.queryBuilder().orderBy("data_date", false).limit(1L).where().eq("user_id", userId).prepare());
			if(results.size() == 0){
				return null;
			}
			return results.get(0);
		} catch (SQLException e) {
			ExceptionReport.log(e);
			return null;
		} finally {
			db.close();
		}
	}

	/**
	 * With no record, ages are measured at the current time; with a record, at that record's date.
	 */
	public static int getDefaultTab(User user){
		UserData data = UserData.loadOneLatestData(user.user_id);
		if(data == null){
			if(user.isAkachan()){ // 今日が生まれてから1年以内
				// Milliseconds from the first birthday to now; zero or less means still under one
				// year. A 3-year-old gives a positive value here but a negative one against the
				// fifth birthday, so TAB_CHILD2.
				long childAge1 = Moment.dateFromString(Moment.getFormattedCurrentTimestamp()).getTime() - Moment.nYearsLater(user.birthDate(), 1).getTime();
				if(childAge1 <= 0){
				// 乳児
					return UserData.TAB_CHILD1;
				}
				// 今日が生まれてから5年以内
				long childAge5 = Moment.dateFromString(Moment.getFormattedCurrentTimestamp()).getTime() - Moment.nYearsLater(user.birthDate(), 5).getTime();
				if(childAge5 <= 0){
				// 幼児
					return UserData.TAB_CHILD2;
				}
				// 生まれてから5年超
				return UserData.TAB_CHILD3;
			} else { // 大人データ
				return UserData.TAB_ADULT1;
			}
		} else {
			if(user.isAkachan()){ // 最新データが生まれてから1年以内
				// Same bands measured at the record's date: a record taken at 8 months gives
				// TAB_CHILD1 even if the child is older now.
				long childAge1 = Moment.dateFromString(data.data_date).getTime() - Moment.nYearsLater(user.birthDate(), 1).getTime();
				if(childAge1 <= 0){
				// 乳児
					return UserData.TAB_CHILD1;
				}
				// データが生まれてから5年以内
				long childAge5 = Moment.dateFromString(data.data_date).getTime() - Moment.nYearsLater(user.birthDate(), 5).getTime();
				if(childAge5 <= 0){
				// 幼児
					return UserData.TAB_CHILD2;
				}
				// データが生まれてから5年超
				return UserData.TAB_CHILD3;
			} else { // 大人データ
				// 最新が身長体重なら大人1、血圧なら大人2、血糖なら大人3。
				if(data.data_type_id.equals(UserData.TYPE_WEIGHT_KG) || data.data_type_id.equals(UserData.TYPE_BMI) ){
					return UserData.TAB_ADULT1;
				} else if(data.data_type_id.equals(UserData.TYPE_BSI)){
					return UserData.TAB_ADULT3;
				}
				return UserData.TAB_ADULT2;
			}
		}
	}

	/**
	 * Reads records dated strictly before date, newest first, taking at most as many rows as there
	 * are type ids, and keys them by type id so each type appears at most once; an empty map on
	 * SQL failure.
	 */
	public static HashMap<String, UserData> findPreviousDataOf(String userId, String date, List<String> dataTypeIds) {
		HashMap<String, UserData> results = new HashMap<String, UserData>();
		DBHelper helper = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, helper);

		try {
			List<UserData> datas = dao.query(dao.queryBuilder().orderBy("data_date", false).limit((long) dataTypeIds.size()).where().eq("user_id", userId).and()
					.lt("data_date", date).and().in("data_type_id", dataTypeIds).prepare());

			for (UserData data : datas) {
				results.put(data.data_type_id, data);
			}
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}

		return results;
	}

	/**
	 * Mirror of findPreviousDataOf: records strictly after date, oldest first.
	 */
	public static HashMap<String, UserData> findNextDataOf(String userId, String date, List<String> dataTypeIds) {
		HashMap<String, UserData> results = new HashMap<String, UserData>();
		DBHelper helper = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, helper);

		try {
			List<UserData> datas = dao.query(dao.queryBuilder().orderBy("data_date", true).limit((long) dataTypeIds.size()).where().eq("user_id", userId).and()
					.gt("data_date", date).and().in("data_type_id", dataTypeIds).prepare());

			for (UserData data : datas) {
				results.put(data.data_type_id, data);
			}
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}

		return results;
	}

    /**
     * Posts the ids as one comma-joined string ([a, b] becomes "a,b"); local rows are not removed
     * here and listener gets the network result directly.
     */
    public static void deleteByDataIds(final Context context, String dataUserId, List<String> dataIds, final WNEventListener listener) {
        Map<String, String> params = new HashMap<String, String>();

        String dataIdsString = TextUtils.join(",", WNCommonUtil.List2StringArray(dataIds));
        params.put("dataIds", dataIdsString);
        params.put("user_id", dataUserId);

        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        net.post(context, "deleteUserData", params, listener);
    }

	/**
	 * Returns the data_ids of the user's cloth and shoe records, in no set order; empty on SQL
	 * failure.
	 */
	public static List<String> loadSizeIdsAll(String userId){
		List<String> results = new ArrayList<String>();
		
		List<String> dataTypeIds = new ArrayList<String>();
		dataTypeIds.add(TYPE_CLOTH);
		dataTypeIds.add(TYPE_SHOES);
		
		DBHelper helper = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, helper);

		try {
			List<UserData> datas = dao.query(dao.queryBuilder().where().eq("user_id", userId).and().in("data_type_id", dataTypeIds).prepare());

			for (UserData data : datas) {
				results.add(data.data_id);
			}
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}

		return results;
	}


	/**
	 * The unit comes from data_type_id, not the stored unit field; types other than height, weight
	 * in kg and BSI give "".
	 */
	public String getUnit(){
		if(this.data_type_id.equals(TYPE_HEIGHT)){
			return "cm";
		} else if(this.data_type_id.equals(TYPE_WEIGHT_KG)){
			return "kg";
		} else if(this.data_type_id.equals(TYPE_BSI)){
			return "mg/dL";
		}
		return "";
	}

	/**
	 * Removes every record of the user; failures are logged.
	 */
	public static void deleteByUserId(String userId) {
		DBHelper helper = createDBHelper();
		Dao<UserData, String> dao = getDao(UserData.class, helper);
		try {
			DeleteBuilder<UserData, String> delQuery = dao.deleteBuilder();
			delQuery.where().eq("user_id", userId);

			delQuery.delete();
		} catch (SQLException e) {
			ExceptionReport.log(e);
		}
	}

	/**
	 * Each entry named "delete" carries a json_data string with a comma-separated ids list, and
	 * each id's row is deleted. The result counts all entries, deletes or not: one delete of "5,6"
	 * plus one other entry returns 2.
	 */
	private static int treatDeleteCacheController(JSONObject cc_json) {
		if (cc_json == null) {
			return 0;
		}

		try {
			JSONArray values = cc_json.getJSONArray("values");
			if (values.length() == 0) {
				return 0;
			}

			Dao<UserData, String> dataDao = getDao(UserData.class, createDBHelper());

			for (int i = 0; i < values.length(); i++) {
				JSONObject json = values.getJSONObject(i);

				if (json.getString("name").equals("delete")) {
					// json_data is itself JSON held as a string, so it is parsed a second time.
					JSONObject jsonData = new JSONObject(json.getString("json_data"));
					String[] dataIds = jsonData.getString("ids").split(",");
					for (String data_id : dataIds) {
						DeleteBuilder<UserData, String> delQuery = dataDao.deleteBuilder();
						delQuery.where().eq("data_id", data_id);

						delQuery.delete();
					}
				}
			}

			return values.length();

		} catch (JSONException e) {
			// A JSON or SQL failure returns 0, but rows already deleted stay deleted.
			ExceptionReport.log(e);
		} catch (SQLException e) {
			ExceptionReport.log(e);
		}

		return 0;
	}
}
