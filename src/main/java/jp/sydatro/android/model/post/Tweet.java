/*
 * Holds a timeline post in the local tweet table, together with the code that reads rows back and
 * sends create, update and delete requests to the server. Subclasses chosen by TweetFactory share
 * this table, and class_name records the concrete class so a stored row can be rebuilt as that
 * subclass. Metadata lives in metas_json as a JSON array of key/value objects. Every outgoing
 * request in this class except delete takes its parameters from createPostParams.
 */
package jp.sydatro.android.model.post;

import android.content.Context;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.AsyncHttpRequest;
import jp.sydatro.android.network.CountingMultipartEntity;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.popup.PopupController;
import jp.sydatro.android.view.living.PostContentBaseView;
import jp.sydatro.android.view.living.TweetMessageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tweet")
public class Tweet extends Post {
    private static final long serialVersionUID = 1l;
    private static final String TAG = Tweet.class.getSimpleName();

    /**
     * The JSON constructor sets this to the runtime class; TweetFactory.createByTweetModel loads
     * that name to rebuild the subclass.
     */
    @DatabaseField
    public String               class_name;
    @DatabaseField(id=true)
    public String               tweet_id;
    @DatabaseField
    public String               object_id;
    @DatabaseField
    public String               user_id;
   	@DatabaseField
    public String               family_id;
    public String               album_id;
    @DatabaseField
    public String               tweet;
    @DatabaseField
    public String               post_date;
    public String               date_as;
    @DatabaseField
    public String               type;
    @DatabaseField
    public String               disable;
    @DatabaseField
    public String               metas_json;
    @DatabaseField
	public String               updated_at;
    /**
     * hasReply and likes are not columns either; likes starts empty, and nothing in this class
     * fills it.
     */
    public boolean              hasReply = false;
    public List<ReplyLike>      likes    = new ArrayList<ReplyLike>();

    /* transient */
    public Map<String, String> postParams;
    public File[]              postFiles;
    public boolean             wasTemp              = false;
    public String              deleteDataIds;

    /**
     * type is stored as a String, so these codes are compared through String.valueOf; for example,
     * TYPE_PHOTO matches "5".
     */
    public static final int TYPE_MESSAGE        =  0;
    public static final int TYPE_SHARE_LIVE     =  2;
    public static final int TYPE_HEALTH         =  4;
    public static final int TYPE_PHOTO          =  5;
    public static final int TYPE_STAMP          =  8;
    public static final int TYPE_MOVIE          =  9;
    public static final int TYPE_PHOTOS         = 10;
    public static final int TYPE_SCHOOL         = 11;
    public static final int TYPE_SCHOOL_SHARE   = 12;
    public static final int TYPE_NEWS_REACTION  = 13;
    public static final int TYPE_ORIGINAL_STAMP = 14;

    public Tweet() {
        super();
    }

    public Tweet(JSONObject jobj) {
        super(jobj);
        try {
            // getClass() returns the subclass actually being built, so a TweetPhoto made through
            // the factory stores TweetPhoto's name.
            this.class_name = this.getClass().getName();
            // A metas array is kept as it is and takes priority; a single meta object is converted
            // by meta2metas. With neither key, metas_json stays as the Post constructor left it.
            if (jobj.has("metas")) {
              this.metas_json = jobj.get("metas").toString();
            }else if(jobj.has("meta")){
            	this.metas_json = meta2metas(jobj.get("meta").toString());
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    public Tweet(Tweet t) {
        super(t);
    }

    @Override
    public PostContentBaseView getContentView(Context context,
            ViewGroup parent) {
        return new TweetMessageView(context);
    }

    /**
     * Pages backward through stored tweets: up to 20 rows whose tweet_id is below lastTweetId,
     * highest first, so lastTweetId 100 asks for rows under 100. Unlike the finders below, it
     * returns null when the query fails.
     */
    static List<Tweet> getTweets(int lastTweetId) {

    	List<Tweet> results = null;
        DBHelper    helper  = createDBHelper();
        Dao<Tweet, String> dao = getDao(Tweet.class, helper);

        /* 20 件ずつとる */
        try {
        	long limit = 20;
        	PreparedQuery<Tweet> prepared = dao.queryBuilder()
        		.limit(limit)
            	.orderBy("tweet_id", false)
            	.where()
            	.lt("tweet_id", lastTweetId)
            	.prepare();
            results = dao.query(prepared);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return results;
    }

    static Tweet getTweet(String tweet_id) {
        try {
            DBHelper helper = createDBHelper();
            Dao<Tweet, String> dao = helper.getDao(Tweet.class);
            PreparedQuery<Tweet> prepared = dao.queryBuilder().where().
            		eq("tweet_id", tweet_id).prepare();
            // queryForFirst gives the first matching row, or null when none exists.
            return dao.queryForFirst(prepared);
        } catch (SQLException e) {
            ExceptionReport.log(e);
            return null;
        }
    }

    /**
     * Scans the array form of metas_json with no break, so the last entry with a matching key
     * wins. If metas_json is not an array, it is reread as a plain object and the key is read
     * directly; any further failure leaves the empty string.
     */
    public String getMetaValueByKey(String key) {
    	String result = "";
    	try {
    		JSONArray metas = new JSONArray(metas_json);
    		for(int i = 0 ; i < metas.length(); i++){
    			JSONObject  json = metas.getJSONObject(i);
    			if(json.getString("key").equals(key))
    				result = json.getString("value");
    		}
    	} catch (JSONException e) {
    	    JSONObject metas;
            try {
                metas = new JSONObject(metas_json);
                result = metas.getString(key);
            } catch (JSONException e1) {}
        }
        return result;
    }

    public int getMetaIntValueByKey(String key) {
        return getMetaIntValueByKey(key, -1);
    }

    /**
     * The first matching key returns at once, and optInt gives defaultValue when the value is
     * absent or not convertible to an int. There is no object fallback here: a non-array
     * metas_json is logged and defaultValue is returned.
     */
    public int getMetaIntValueByKey(String key, int defaultValue) {
    	try {
    		JSONArray metas = new JSONArray(metas_json);
    		for(int i = 0 ; i < metas.length(); i++){
    			JSONObject  json = metas.getJSONObject(i);
    			if(key.equals(json.getString("key"))) {
    				return json.optInt("value", defaultValue);
    			}
    		}
    	} catch (JSONException e) {
    	    ExceptionReport.log(e);
        }
        return defaultValue;
    }


    /**
     * Only the first entry of postFiles is checked, by rebuilding a File from its path and asking
     * whether it exists on disk.
     */
    public boolean hasExistFile(){
    	if(postFiles != null && postFiles[0] != null && new File(postFiles[0].getPath()).exists())
    		return true;
    	else
    		return false;
    }



    public void post(Context context, final WNEventListener _listener,
    		CountingMultipartEntity.ProgressListener progressListener) {
        AsyncHttpRequest net          = AsyncHttpRequest.getInstance();
        Map<String, String>   params  = createPostParams();
        // Files and parameters go out together under postTweet, with the progress listener passed
        // through; the numCountPost counter is then bumped here, not in the listener, so it does
        // not depend on the reported result.
        net.post("postTweet", postFiles, params, _listener, progressListener);

        /* ラタンシカウント */
        PopupController.INSTANCE.countup("numCountPost");
    }

    public void postAsUserData(Context context, final WNEventListener _listener,CountingMultipartEntity.ProgressListener progressListener) {
        AsyncHttpRequest net          = AsyncHttpRequest.getInstance();
        Map<String, String> params = createPostParams();

        // The same upload as post, but sent to postUserData and without bumping the post counter.
        net.post("postUserData", postFiles, params, _listener, progressListener);

    }

    public void update(Context context, final WNEventListener _listener) {
        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        Map<String, String>    params;
        params = createPostParams();
        // No files are sent on update. The wrapper forwards success as success("", obj) and turns
        // an error into error("", method), so the caller receives the failing method name, not the
        // error object.
        net.post(context, "updateTweet", params, new WNEventListener(context, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object obj) {
                _listener.success("", obj);
            }
            @Override
            public void onError(String method, Object obj) {
                _listener.error("", method);
            }
        }));
    }

    private Map<String, String> createPostParams() {
        // Each field is added only when non-null, so a missing value is left out rather than sent
        // empty. metas_json is sent under the key "metas"; object_id, disable and updated_at are
        // never sent.
        Map<String, String> postParams = new HashMap<String, String>();
        if (tweet_id           != null) postParams.put("tweet_id"      , tweet_id);
        if (user_id            != null) postParams.put("user_id"       , user_id);
        if (family_id          != null) postParams.put("family_id"     , family_id);
        if (tweet              != null) postParams.put("tweet"         , tweet);
        if (post_date          != null) postParams.put("post_date"     , post_date);
        if (type               != null) postParams.put("type"          , type);

        if (album_id           != null) postParams.put("album_id"	   , album_id);
        if (date_as            != null) postParams.put("date_as"	   , date_as);
        if (metas_json         != null) postParams.put("metas"	       , metas_json);
        if (deleteDataIds      != null) postParams.put("deleteDataIds" , deleteDataIds);
        return postParams;
    }

    public static String getTweetIdFromObjectId(String object_id) {
        String tweet_id = "";
        DBHelper helper = createDBHelper();
        try {
            Dao<Tweet, Integer> tweet_dao = helper.getDao(Tweet.class);
            PreparedQuery<Tweet> prepared = tweet_dao.queryBuilder()
                    .where()
                    .eq("object_id", object_id)
                    .prepare();
            List<Tweet> tweets = tweet_dao.query(prepared);
            // No match or a null first row yields "", and so does an SQL error; when several rows
            // match, the first one returned wins.
            if (tweets.size() == 0 || tweets.get(0) == null) return "";
            Tweet tweet = tweets.get(0);
            tweet_id = tweet.tweet_id;
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }
        return tweet_id;
    }

    /**
     * Turns an object such as {"a":"1"} into [{"tweet_id":…,"key":"a","value":"1"}], stamping each
     * entry with whatever tweet_id holds at this point. On a parse error, the entries built so far
     * are still returned.
     */
    private String meta2metas(String meta) {
    	JSONArray  metas = new JSONArray();
        try {
            JSONObject metaobj = new JSONObject(meta);
            Iterator<?> key = metaobj.keys();
            while (key.hasNext()) {
                String    k   = (String) key.next();
                JSONObject m  = new JSONObject();
                m.put("tweet_id", tweet_id);
                m.put("key"     , k);
                m.put("value"   , metaobj.getString(k));
            	metas.put(m);
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
        return metas.toString();
    }

    /**
     * Loads every stored tweet and scans its metas. A photo_id entry must equal the id exactly; a
     * photo_ids entry is a comma list, so "3,7,12" matches "7". Parts are not trimmed, so "3, 7"
     * does not match "7". A tweet with unreadable metas is logged and skipped, and null means no
     * tweet matched.
     */
    static Tweet getTweetByPhotoId(String photo_id) {
        List<Tweet> tweets = loadAll(Tweet.class);
        for (Tweet tweet : tweets) {
        	if (tweet.metas_json == null) continue;
        	try {
        		JSONArray metas = new JSONArray(tweet.metas_json);
        		for(int i = 0 ; i < metas.length(); i++) {
        			JSONObject json = metas.getJSONObject(i);
        			if (json.getString("key").equals("photo_id")) {
                		if (json.getString("value").equals(photo_id)) return tweet;
                	} else if (json.getString("key").equals("photo_ids")) {
                		String photo_ids_str = json.getString("value");
                		String[] photo_ids = photo_ids_str.split(",");
                		if (Arrays.asList(photo_ids).contains(photo_id)) return tweet;
                	}
        		}
        	} catch (JSONException e) {
        		ExceptionReport.log(e);
            }
        }
        return null;
    }

    public static Tweet getTweetByTweetId(String tweet_id) {
        if (tweet_id == null) return null;
        Tweet t = null;

        Class c = Tweet.class;
        DBHelper helper = createDBHelper();
        Dao<Tweet, String> dao = getDao(c, helper);
        try {
            // When no row has this id, t is null and the factory's failure path returns null;
            // otherwise the row comes back as its stored subclass.
            t = dao.queryForId(tweet_id);
            t = TweetFactory.createByTweetModel(t);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }

        return t;
    }

    @Override
    public void delete(Context context, final WNEventListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tweet_id", tweet_id);
        // Only the server is asked to delete; this method leaves the local row untouched.
        SydatroNetworkRequest.getInstance().post(context, "deleteTweet", params, listener);
    }

    /**
     * Removes every local row with this user_id; no request is sent to the server.
     */
    public static void deleteByUserId(String user_id) {
        Class c = Tweet.class;
        DBHelper helper = createDBHelper();
        Dao<Tweet, String> dao = getDao(c, helper);
        try {
            DeleteBuilder<Tweet, String> db = dao.deleteBuilder();
            db.where().eq("user_id", user_id);
            db.delete();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * type must be non-null. Types 0, 5, 8, 9, 10, 12 and 14 count as editable; share, health,
     * school and news reaction types do not.
     */
    public Boolean isEditableType(){
    	return (
    			type.equals(String.valueOf(TYPE_MESSAGE)) ||
    			type.equals(String.valueOf(TYPE_PHOTO)) ||
    			type.equals(String.valueOf(TYPE_STAMP)) ||
    			type.equals(String.valueOf(TYPE_ORIGINAL_STAMP)) ||
    			type.equals(String.valueOf(TYPE_MOVIE)) ||
    			type.equals(String.valueOf(TYPE_PHOTOS)) ||
    			type.equals(String.valueOf(TYPE_SCHOOL_SHARE))
	    );
    }

	/**
	 * Finds TweetStamp rows whose metas_json contains "notfound" followed by at least three more
	 * characters, because each underscore in LIKE matches exactly one character. Rows come oldest
	 * post_date first, and a failed query yields an empty list.
	 */
	public static List<Tweet> findOriginalDummyStamp() {
	   	List<Tweet> results = null;
	    DBHelper    helper  = createDBHelper();
	    Dao<Tweet, String> dao = getDao(Tweet.class, helper);
	    try {
	    	PreparedQuery<Tweet> prepared = dao.queryBuilder()
	    			.orderBy("post_date", true)
	    			.where()
	    			.eq("class_name", TweetStamp.class.getName())
	    			.and()
	    			.like("metas_json", "%"+"notfound"+"___%")
	    			.prepare();
	    	results = dao.query(prepared);
	    } catch (SQLException e) {
	    	ExceptionReport.log(e);
	    } finally {
	    	helper.close();
	    }
	    if (results == null) results = new ArrayList<Tweet>();
	    return results;
	}
}
