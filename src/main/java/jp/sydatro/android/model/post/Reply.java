/*
 * Persists the replies attached to a tweet's object_id in a single reply table, where class_name
 * records the concrete subclass so comments, stamps, original stamps and likes can share rows and
 * still be told apart. The static finders and deleters create a helper per call and filter by
 * object_id, reply_id, class_name or user_id. Network calls go through SydatroNetworkRequest with
 * the caller's listener. Subclasses supply the type-specific posting, deletion parameters and
 * view. The type tests and getters here fall back to the raw data_json when the transient fields
 * are unset.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.popup.PopupController;
import jp.sydatro.android.view.living.PostContentBaseView;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "reply")
public class Reply extends Post {

	private static final long serialVersionUID = 1L;
	private static final String TAG = Reply.class.getSimpleName();

	/**
	 * Primary key for the DAO; save does not use it and matches rows by reply_id plus class_name
	 * instead.
	 */
	@DatabaseField(id = true)
	public String increment_id;
	/**
	 * Fully qualified class name of the instance, set by the JSON constructor; the finders and
	 * save filter on it.
	 */
	@DatabaseField
	public String class_name;
	/**
	 * Raw JSON the reply was built from; the getters read comment, stamp_key and value from it
	 * when those fields are null.
	 */
	@DatabaseField
	public String data_json;
	@DatabaseField
	public String reply_id;
	@DatabaseField
	public String object_id;
	@DatabaseField
	public String user_id;
	@DatabaseField
	public String last_update;
	@DatabaseField
	public String post_date;
	@DatabaseField
	public String disable;

	/**
	 * Not persisted; when set, these can make a type test below true even without a matching
	 * class_name.
	 */
	public String original_stamp_reply_id;
	public String image_url;
	public String comment;
	public String stamp_key;
	public String value;
	public boolean isLast = false;

	public Reply() {
		super();
	}

	public Reply(Reply model){
		super(model);
	}

	public Reply(JSONObject data) {
		super(data);
		// getClass() gives the runtime subclass, so a ReplyComment built from JSON stores
		// ReplyComment's name.
		this.class_name = this.getClass().getName();
		this.data_json = data.toString();
	}

	/**
	 * Replies for one object_id, oldest post_date first, with ReplyLike rows left out; an SQL
	 * error is logged and returns an empty list.
	 */
	public static List<Reply> findByObjectId(String object_id) {
		Class<Reply> c = Reply.class;
		DBHelper helper = ModelBase.createDBHelper();
		Dao<Reply, String> dao = ModelBase.getDao(c, helper);
		try {
			QueryBuilder<Reply, String> qb;
			qb = dao.queryBuilder().orderBy("post_date", true);
			Where<Reply, String> w = qb.where();
			PreparedQuery<Reply> pq = w.eq("object_id", object_id)
					.and()
					.ne("class_name", ReplyLike.class.getName())
					.prepare();

			return dao.query(pq);

		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}
		return new ArrayList<Reply>();
	}

	/** コンテンツ表示 */
	@Override
	public PostContentBaseView getContentView(Context context, ViewGroup parent) {
		return null;
	}

	/** メタ値取得 */
	private String getMetaValueByKey(String key) {
		// Returns "" after logging when data_json does not parse or lacks the key.
		String value = "";
		try {
			JSONObject json = new JSONObject(this.data_json);
			value = json.getString(key);
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
		return value;
	}

	/** 書き込み */
	public void post(Context context, WNEventListener listener) {
		// The base step only counts the post for the popup controller; subclasses call it and then
		// send their own request.
		PopupController.INSTANCE.countup("numCountPost");
	}

	/** 削除 */
	@Override
	public void delete(Context context, WNEventListener listener) {
	}

	/** 削除 */
	protected void delete(Context context, Map<String, String> params, WNEventListener listener) {
		// Shared by subclasses, which build the params that identify the reply and its kind.
		SydatroNetworkRequest.getInstance().post(context, "deleteReply", params, listener);
	}

	@Override
	protected <T extends ModelBase>boolean save(Dao <T,String>dao) {
		// Replaces by reply_id and class_name rather than by primary key: if exactly one stored
		// row matches, it is deleted, and then this object is inserted. Any exception returns
		// false.
		try {
			QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
			Where<T, String> where = queryBuilder.where();
			where.eq("reply_id", this.reply_id).and().eq("class_name", this.class_name);
			PreparedQuery<T> pq = queryBuilder.prepare();
			List<T> existedModels = dao.query(pq);
			if (existedModels.size() == 1) {
				existedModels.get(0).deleteWithDao(dao);
			}
			((Dao) dao).create(this);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The instance argument only supplies its runtime class name for the filter; returns the first
	 * match, or null when none matches or an SQL error is logged.
	 */
	public static <T extends Reply> Reply loadById(T m, String id) {
		Class<Reply> c = Reply.class;
		DBHelper helper = ModelBase.createDBHelper();
		Dao<Reply, String> dao = ModelBase.getDao(c, helper);
		try {
			final QueryBuilder<Reply, String> qb;
			qb = dao.queryBuilder();
			Where<Reply, String> w = qb.where();
			PreparedQuery<Reply> pq = w.eq("reply_id", id)
					.and().eq("class_name", m.getClass().getName()).prepare();

			List<Reply> list = dao.query(pq);
			if (list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}
		return null;
	}

	// 引数のユーザーIDをDBのReplyのuser_idカラムから検索して削除
	public static void deleteByUserId(String user_id) {

		// Removes rows of every reply kind for that user, since class_name is not filtered.
		Class<Reply> c = Reply.class;
		DBHelper helper = ModelBase.createDBHelper();
		Dao<Reply, String> dao = ModelBase.getDao(c, helper);

		try {
			DeleteBuilder<Reply, String> db = dao.deleteBuilder();

			db.where().eq("user_id", user_id);
			db.delete();
		} catch (SQLException e) {
			ExceptionReport.log(e);
		}
	}

	public static void deleteByReplyIdAndClassName(String reply_id, Class<?> c) {

		Class<Reply> r = Reply.class;
		DBHelper helper = ModelBase.createDBHelper();
		Dao<Reply, String> dao = ModelBase.getDao(r, helper);

		try {
			DeleteBuilder<Reply, String> db = dao.deleteBuilder();

			// c.getName() has to equal the stored class_name exactly, as the JSON constructor
			// writes it.
			db.where().eq("reply_id", reply_id).and().eq("class_name", c.getName());
			db.delete();
		} catch (SQLException e) {
			ExceptionReport.log(e);
		}
	}

	public static void getRepliesByObjectId(Context context, String object_id, WNEventListener listener) {

		// params
		Map<String, String> params = new HashMap<String, String>();
		// object_id is sent under the name photo_id, and the response goes straight to the
		// caller's listener.
		params.put("photo_id", object_id);
		// ajax
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.get(context, "repliesByPhotoId",
				params, listener);
	}

	public static List<Reply> getRepliesByPhotoId(String photo_id) {

		// Returns null, not an empty list, when no tweet has that photo_id or the query fails;
		// otherwise it returns every reply kind for the tweet's object_id, likes included.
		Tweet tweet = Tweet.getTweetByPhotoId(photo_id);
		if (tweet == null) {
			return null;
		}
		// class_name で絞り込まず、全データ取得
		try {
			DBHelper helper = ModelBase.createDBHelper();
			Dao<Reply, String> dao = helper.getDao(Reply.class);
			QueryBuilder<Reply, String> queryBuilder = dao.queryBuilder();
			Where<Reply, String> where = queryBuilder.where();
			where.eq("object_id", tweet.object_id);

			PreparedQuery<Reply> pq = queryBuilder.prepare();
			return dao.query(pq);

		} catch (SQLException e) {
			ExceptionReport.log(e);
		}
		return null;
	}


	public boolean isComment() {
		// Either a class_name match or a set comment field counts as a comment.
		return (ReplyComment.class.getName().equals(this.class_name) ||
				this.comment != null);
	}

	public boolean isStamp() {
		// && binds tighter than ||, so this means a class match, or both stamp_key and value set;
		// if image_url is also set, the reply counts as an original stamp too.
		return (ReplyStamp.class.getName().equals(this.class_name) ||
				this.stamp_key != null && this.value != null);
	}

	public boolean isOriginalStamp() {
		return (ReplyOriginalStamp.class.getName().equals(this.class_name) ||
				this.stamp_key != null && this.image_url != null);
	}

	public boolean isLike() {
		// Also true for any reply that matches none of the other three tests.
		return (ReplyLike.class.getName().equals(this.class_name) ||
				!(isComment() || isStamp() || isOriginalStamp()));
	}

	public String getComment() {
		return (this.comment != null) ? this.comment : getMetaValueByKey("comment");
	}

	public String getStampKey() {
		return (this.stamp_key != null) ? this.stamp_key : getMetaValueByKey("stamp_key");
	}

	public String getValue() {
		return (this.value != null) ? this.value : getMetaValueByKey("value");
	}

	/**
	 * SQL LIKE treats _ as a one-character wildcard, so this matches more than the literal marker,
	 * and Posts.hasDummyOriginalStamp re-checks the exact stamp_key. Only ReplyStamp rows are
	 * searched.
	 */
	public static List<Reply> findOriginalDummyStamp(){
		Class<Reply> c = Reply.class;
		DBHelper helper = ModelBase.createDBHelper();
		Dao<Reply, String> dao = ModelBase.getDao(c, helper);
		try {
			QueryBuilder<Reply, String> qb;
			qb = dao.queryBuilder().orderBy("post_date", true);
			Where<Reply, String> w = qb.where();
			PreparedQuery<Reply> pq = w.eq("class_name", ReplyStamp.class.getName())
					.and()
					.like("data_json", "%notfound___%")
					.prepare();

			return dao.query(pq);

		} catch (SQLException e) {
			ExceptionReport.log(e);
		} finally {
			helper.close();
		}
		return new ArrayList<Reply>();
	}
}
