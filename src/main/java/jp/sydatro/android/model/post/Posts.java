/*
 * Builds and loads the timeline as a flat list of posts in which each tweet is followed by its
 * replies. Server JSON becomes posts through createPostsByJson and is stored with saveAll. The
 * network paths then read the result back from the local database through Tweet.getTweets,
 * appendReplies, createByList and appendLikes, so listeners get database rows rather than raw
 * server data. The first-load and read-more entry points try the database first and call the
 * server only when it yields no tweets. Status records keep the newest known id for each post kind
 * under fixed keys.
 */
package jp.sydatro.android.model.post;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.WNModalLoader;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Posts {
	private static final String TAG = Posts.class.getSimpleName();
	/**
	 * Flat mix of tweets and replies; the builders in this class put each tweet's replies right
	 * after it.
	 */
	public List<Post> postList;

	public Posts(List<Post> l) {
		this.postList = l;
	}

	/**
	 * Rebuilds each model through its factory, chosen by runtime type; a post that is neither a
	 * Tweet nor a Reply is dropped, so the result can be shorter than the input.
	 */
	private static Posts createByList(List<Post> postModels) {
		List<Post> postList = new ArrayList<Post>();
		for (Post m : postModels) {
			if (m instanceof Tweet) {
				postList.add(TweetFactory.createByTweetModel((Tweet) m));
			}
			if (m instanceof Reply) {
				postList.add(ReplyFactory.createByReplyModel((Reply) m));
			}
		}
		return new Posts(postList);
	}

	/**
	 * Flattens the server's tweet array so each tweet is followed by its nested replies, e.g.
	 * [tweet1, reply1a, reply1b, tweet2, ...]. An absent replies key, or one whose string form is
	 * "null" or empty, adds no replies. A malformed tweet entry throws JSONException to the
	 * caller, unlike reply parsing.
	 */
	public static Posts createPostsByJson(JSONArray jsonTweets) throws JSONException {

		List<Post> postList = new ArrayList<Post>();

		// tweet
		if (jsonTweets.length() != 0) {

			for (int i = 0; i < jsonTweets.length(); i++) {

				JSONObject j = (JSONObject) jsonTweets.get(i);

				Tweet t = TweetFactory.createByType(j);
				postList.add(t);
				if (j.has("replies") && !"null".equals(j.getString("replies")) && !"".equals(j.getString("replies"))) {
					Posts replies = createRepliesByJson(j.getJSONArray("replies"));
					for (Post replyModel : replies.postList) {
						postList.add(replyModel);
					}
				}
			}
		}
		return new Posts(postList);
	}

	/**
	 * Parse failures are logged, not thrown: entries read before the bad one are kept and later
	 * ones are lost, so a failure at index 2 of 5 returns two replies.
	 */
	public static Posts createRepliesByJson(JSONArray jsons) {

		List<Post> replyModelList = new ArrayList<Post>();

		if (jsons.length() != 0) {
			try {
				for (int i = 0; i < jsons.length(); i++) {
					Reply m = ReplyFactory.createByType((JSONObject) jsons.get(i));
					replyModelList.add(m);
				}
			} catch (JSONException e) {
				ExceptionReport.log(e);
			}
		}
		return new Posts(replyModelList);
	}

	public static void getPostsFirstTime(final Context context, int viewLastTweetId, WNEventListener listener) {
		// A nonzero count means the listener has already received the database result, so the
		// request is skipped; only an empty database triggers the network call.
		if (getPostsFirstTimeFromDB(viewLastTweetId, listener) == 0) {
			getPostsFirstTimeFromNet(context, viewLastTweetId, listener);
		}
	}

	/**
	 * Returns the number of tweets found and calls listener.success only when that number is above
	 * zero; the caller uses the count, not the posts, to decide whether to fetch.
	 */
	private static int getPostsFirstTimeFromDB(int viewLastTweetId, WNEventListener listener) {
		List<Tweet> tweets = Tweet.getTweets(viewLastTweetId);

		if (tweets.size() != 0) {
			Posts posts = createByList(appendReplies(tweets));
			appendLikes(posts);
			listener.success("", posts);
		}
		return tweets.size();
	}

	private static void getPostsFirstTimeFromNet(final Context context, final int viewLastTweetId, final WNEventListener listener) {

		// The modal shown here is hidden in both callbacks, on success only after saving and
		// reloading have finished or failed.
		final WNModalLoader loader = new WNModalLoader(context);
		loader.show("最新の投稿を取得中...");

		// params
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", "20");

		// ajax
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.get(context, "postsFirstTime",
				params, new WNEventListener(context, new WNEventListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						try {
							// Server data is saved first and the answer is read back from the
							// database, so the listener gets the same shape as the offline path:
							// replies in post_date order without like rows, and likes attached to
							// tweets.
							Posts posts = Posts.createPostsByJson(((JSONObject)obj).getJSONObject("data").getJSONArray("tweets"));
							// DB保存
							posts.saveAll(context);
							saveLastAndLatestIdsForFirstTime(((JSONObject)obj).getJSONObject("data"));

							// 結果取得
							List<Tweet> tweets = Tweet.getTweets(viewLastTweetId);

							if (tweets.size() != 0) {
								Posts posts2 = createByList(appendReplies(tweets));
								appendLikes(posts2);
								listener.success("", posts2);
							} else {
								// On first load, null rather than an empty Posts means there is
								// nothing to show; getPostsMoreFromNet sends an empty Posts
								// instead.
								listener.success("", null);
							}
						} catch (JSONException | SQLException e) {
							ExceptionReport.log(e);
							listener.error(null, null);
						}
						loader.hide();
					}

					@Override
					public void onError(String status, Object response) {
						loader.hide();
						listener.error(status, response);
					}
				}));
	}

	public static void getPostsMore(final Context context, int viewLastTweetId, WNEventListener listener) {

		// Same database-then-network order as getPostsFirstTime, but the request passes
		// viewLastTweetId to the server as lastTweetId.
		if (getPostsMoreFromDB(context, viewLastTweetId, listener) == 0) {
			getPostsMoreFromNet(context, viewLastTweetId, listener);
		}
	}

	private static int getPostsMoreFromDB(final Context context, int viewLastTweetId, WNEventListener listener) {
		List<Tweet> tweets = Tweet.getTweets(viewLastTweetId);
		// A null list and an empty list both report zero, which sends the caller to the network.
		if ((tweets != null) && (tweets.size() != 0)) {
			Posts posts = createByList(appendReplies(tweets));
			appendLikes(posts);
			listener.success("", posts);
			return tweets.size();
		}
		return 0;
	}


	/**
	 * True when any tweet returned by Tweet.getTweets for viewLastTweetId has a stamp_key meta
	 * equal to the marker "notfound___"; the loop stops at the first match, and a null or empty
	 * list gives false.
	 */
	public static boolean hasDummyTweetStamp(int viewLastTweetId){

		Tweet tweet;
		boolean dummy = false;
		String stampKey;

		List<Tweet> tweets = Tweet.getTweets(viewLastTweetId);
		if ((tweets == null) || (tweets.size() == 0)){
			return false;
		}

		for(Iterator<Tweet> t = tweets.iterator();t.hasNext();){
			tweet = t.next();
			stampKey = tweet.getMetaValueByKey("stamp_key");
			if("notfound___".equals(stampKey)){
				dummy = true;
				break;
			}
		}

		return dummy;
	}

	/**
	 * Checks reply and tweet candidates for a stamp_key exactly equal to the marker. The Reply
	 * query's LIKE filter treats each underscore as a one-character wildcard, so this exact
	 * comparison discards looser matches. Rows whose JSON does not parse are printed and skipped,
	 * and neither loop stops early.
	 */
	public static boolean hasDummyOriginalStamp(){

		boolean dummy = false;
		Reply replyOS;
		Tweet tweetOS;
		JSONObject jsonReply;
		JSONArray jsonTweet;
		JSONObject jsonObject;
		String stampKey;

		List<Reply> repliesOS = Reply.findOriginalDummyStamp();


		for(Iterator<Reply> r = repliesOS.iterator();r.hasNext();){
			replyOS = r.next();
			try {
				jsonReply = new JSONObject(replyOS.data_json);
				stampKey = jsonReply.getString("stamp_key");
				if("notfound___".equals(stampKey)) {
					dummy = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		List<Tweet> tweetsOS =Tweet.findOriginalDummyStamp();

		for(Iterator<Tweet> tw = tweetsOS.iterator();tw.hasNext();){
			tweetOS = tw.next();
			try {
				// Tweet metas are stored as an array of key/value objects, so the stamp is found
				// by walking the array rather than by a key lookup.
				jsonTweet = new JSONArray(tweetOS.metas_json);
				for(int i =0 ; i < jsonTweet.length();i++){
					jsonObject = jsonTweet.getJSONObject(i);
					if("stamp_key".equals(jsonObject.get("key"))){
						if("notfound___".equals(jsonObject.get("value"))){
							dummy = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return dummy;
	}




	private static void getPostsMoreFromNet(final Context context, final int viewLastTweetId, final WNEventListener listener) {

		// API通信
		Map<String, String> params = new HashMap<String, String>();
		// Page size of 20, as on first load; the server is told which tweet the view last showed.
		params.put("lastTweetId", Integer.toString(viewLastTweetId));
		params.put("limit", "20");
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		net.get(context, "postsReadMore",
				params, new WNEventListener(context, new WNEventListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						try {
							Posts posts = Posts.createPostsByJson(((JSONObject)obj).getJSONObject("data").getJSONArray("tweets"));
							// データ保存
							posts.saveAll(context);
							// リロード
							if (getPostsMoreFromDB(context, viewLastTweetId, listener) == 0) {
								listener.success("", new Posts(new ArrayList<Post>()));
							}
						} catch (JSONException | SQLException e) {
							ExceptionReport.log(e);
							listener.error(null, null);
						}
					}

					@Override
					public void onError(String status, Object response) {
						// This path shows no modal; errors are reported with the current user id
						// before being forwarded.
						ExceptionReport.sendRawException("Posts.getPostsMoreFromNet: onError: " + response + ", user_id=" + Me.getUserId());
						listener.error(status, response);
					}
				}));
	}

	/**
	 * Writes every post inside one transaction, each through the DAO its own class supplies; for
	 * Reply subclasses that save replaces a stored row with the same reply_id and class_name. The
	 * helper is closed after the transaction returns.
	 */
	public void saveAll(final Context context) throws SQLException {
		final DBHelper helper = DBHelper.getInstance(context);
		// トランザクション範囲Start
		TransactionManager.callInTransaction(helper.getConnectionSource(),
				new Callable<Void>() {
					public Void call() {
						for (int i = 0; i < postList.size(); i++) {
							Post m =  postList.get(i);
							Dao<ModelBase, String> dao = m.getDao(helper);
							m.saveWithDao(dao);
						}
						return null;
					}
				});
		// トランザクション範囲End
		helper.close();
	}

	public void load() {

	}

	/**
	 * Puts the database replies after each tweet; Reply.findByObjectId orders them by post_date
	 * and leaves out ReplyLike rows, which appendLikes attaches separately.
	 */
	private static List<Post> appendReplies(List<Tweet> tweets) {

		// リプライ付加
		List<Post> postList = new ArrayList<Post>();
		for (Tweet t : tweets) {
			postList.add(t);
			List<Reply> replies = Reply.findByObjectId(t.object_id);
			for (Reply r : replies) {
				postList.add(r);
			}
		}
		return postList;
	}

	/**
	 * Only tweets receive likes, and each call replaces the likes list rather than merging into
	 * it.
	 */
	private static void appendLikes(Posts posts) {

		for (Post p : posts.postList) {
			if (!(p instanceof Tweet)) {
				continue;
			}
			// いいね付加
			((Tweet)p).likes = ReplyLike.findLikesByObjectId(((Tweet)p).object_id);
		}
	}

	/**
	 * Returns the tweet followed by its replies, or an empty list when no tweet has that id; the
	 * tweet is returned as loaded, while each reply is rebuilt by ReplyFactory.
	 */
	public static List<Post> getPostsByTweetId(String tweet_id) {
		// tweet取得
		Tweet tweet = Tweet.getTweetByTweetId(tweet_id);

		List<Post> postList = new ArrayList<Post>();
		if (tweet != null) {
			// いいね
			tweet.likes = ReplyLike.findLikesByObjectId(tweet.object_id);
			// replies取得
			List<Reply> replies = Reply.findByObjectId(tweet.object_id);
			postList.add(tweet);
			for (Reply r : replies) {
				postList.add(ReplyFactory.createByReplyModel(r));
			}
		}
		return postList;
	}


	/**
	 * Overwrites the stored newest ids from a first-load response. The tweet id comes from element
	 * 0 of the tweets array, which is taken as the newest. Each other id is copied only when
	 * present and numeric by NumberUtils.isNumber; otherwise the stored value, default "0", is
	 * kept. A JSON error stops the later copies, but all six records are still saved.
	 */
	private static void saveLastAndLatestIdsForFirstTime(JSONObject json) {

		Status latestTweetId= Status.load("latestTweetId","0");
		Status latestCommentId= Status.load("latestCommentId","0");
		Status latestStampId= Status.load("latestStampId","0");
		Status latestLikeId= Status.load("latestLikeId","0");
		Status latestSmileId= Status.load("latestSmileId","0");
		Status latestOriginalStampReplyId = Status.load("latestOriginalStampReplyId","0");

		try {
			JSONArray jsonTweets;
			JSONObject jsonLatestTweet;
			Tweet latestTweet;

			if (json.has("tweets")) {
				jsonTweets = json.getJSONArray("tweets");
				if (jsonTweets.length() > 0) {
					jsonLatestTweet = jsonTweets.getJSONObject(0);
					latestTweet = TweetFactory.createByType(jsonLatestTweet);
					latestTweetId.val = latestTweet.tweet_id;
				}
			}

			if (json.has("latestCommentId") && NumberUtils.isNumber(json.getString("latestCommentId"))) {
				latestCommentId.val = json.getString("latestCommentId");
			}

			if (json.has("latestStampId") && NumberUtils.isNumber(json.getString("latestStampId"))) {
				latestStampId.val = json.getString("latestStampId");
			}
			if (json.has("latestOriginalStampReplyId") && NumberUtils.isNumber(json.getString("latestOriginalStampReplyId"))) {
				latestOriginalStampReplyId.val = json.getString("latestOriginalStampReplyId");
			}

			if (json.has("latestLikeId") && NumberUtils.isNumber(json.getString("latestLikeId"))) {
				latestLikeId.val = json.getString("latestLikeId");
			}

			if (json.has("latestSmileId") && NumberUtils.isNumber(json.getString("latestSmileId"))) {
				latestSmileId.val = json.getString("latestSmileId");
			}
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}

		// Save
		latestTweetId.save();
		latestCommentId.save();
		latestStampId.save();
		latestLikeId.save();
		latestSmileId.save();
		latestOriginalStampReplyId.save();
	}

	//更新、読み込みの際のversionのための ID保存
	public void saveLastAndLatestIds() {

		// Raises each stored id to the largest id among this list's posts of the matching kind,
		// comparing as integers; e.g. a stored latestTweetId of "120" with tweets "118" and "125"
		// ends as "125". A stored empty string leaves that counter unchanged, and every compared
		// id must parse with Integer.valueOf, or a NumberFormatException is thrown.
		Status latestTweetId = Status.load("latestTweetId","0");
		Status latestCommentId = Status.load("latestCommentId","0");
		Status latestStampId = Status.load("latestStampId","0");
		Status latestLikeId = Status.load("latestLikeId","0");
		// latestSmileId has no matching post type in this loop, so it is saved as loaded.
		Status latestSmileId = Status.load("latestSmileId","0");
		Status latestOriginalStampReplyId = Status.load("latestOriginalStampReplyId","0");

		for (Post p : postList) {
			if (!latestTweetId.val.equals("") && p instanceof Tweet && Integer.valueOf(((Tweet)p).tweet_id) > Integer.valueOf(latestTweetId.val)) {
				latestTweetId.val = ((Tweet)p).tweet_id;
			}

			if (!latestCommentId.val.equals("") && p instanceof ReplyComment && Integer.valueOf(((ReplyComment)p).reply_id) > Integer.valueOf(latestCommentId.val)) {
				latestCommentId.val = ((ReplyComment)p).reply_id;
			}

			if (!latestStampId.val.equals("") && p instanceof ReplyStamp && Integer.valueOf(((ReplyStamp)p).reply_id) > Integer.valueOf(latestStampId.val)) {
				latestStampId.val = ((ReplyStamp)p).reply_id;
			}

			// A ReplyOriginalStamp with a null reply_id is skipped rather than parsed.
			if (!latestOriginalStampReplyId.val.equals("") && p instanceof ReplyOriginalStamp
					&& ((ReplyOriginalStamp)p).reply_id  != null && Integer.valueOf(((ReplyOriginalStamp)p).reply_id)
					> Integer.valueOf(latestOriginalStampReplyId.val)) {
				latestOriginalStampReplyId.val = ((ReplyOriginalStamp)p).reply_id;
			}

			if (!latestLikeId.val.equals("") && p instanceof ReplyLike && Integer.valueOf(((ReplyLike)p).reply_id) > Integer.valueOf(latestLikeId.val)) {
				latestLikeId.val = ((ReplyLike)p).reply_id;
			}

		}

		// Save
		latestTweetId.save();
		latestCommentId.save();
		latestStampId.save();
		latestLikeId.save();
		latestSmileId.save();
		latestOriginalStampReplyId.save();
	}

}
