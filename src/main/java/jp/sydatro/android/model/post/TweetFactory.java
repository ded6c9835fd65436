/*
 * Builds the Tweet subclass that matches a post's numeric type, by reflection, either from server
 * JSON or from a stored Tweet row. getClassByType maps each type code to a class. createByType
 * calls that class's JSONObject constructor, while createByTweetModel loads the stored class_name
 * and calls its Tweet copy constructor.
 */
package jp.sydatro.android.model.post;

import java.lang.reflect.Constructor;

import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONObject;

public class TweetFactory
{
	@SuppressWarnings("unused")
	private static final String TAG = TweetFactory.class.getSimpleName();

	public  static Tweet createByType(JSONObject jobj) {
        try {
            // type arrives as a string and is parsed here; a missing or non-numeric type throws,
            // is logged, and yields null.
            Class<?> c = getClassByType(Integer.parseInt(jobj.getString("type")));
            Class<?>[]         paramTypes = {JSONObject.class};
            Constructor<?>     constructor = c.getConstructor(paramTypes);
            Object[]           args = {jobj};
            return (Tweet) constructor.newInstance(args);
		} catch (Exception e) {
            ExceptionReport.log(e);
            return null;
		}
 	}

	public  static Tweet createByTweetModel(Tweet t)
	{
		try {
            // A null row or a null class_name throws inside the try, so the method returns null;
            // Tweet.getTweetByTweetId relies on this for ids with no row.
            Class<?>       c = Class.forName(t.class_name);
			Class<?>[]     paramTypes = {Tweet.class};
	        Constructor<?> constructor = c.getConstructor(paramTypes);
			Object[]       args = {t};
	        return (Tweet) constructor.newInstance(args);
		}
		catch (Exception e) {
            ExceptionReport.log(e);
            return null;
		}
	}

	public static Class<?> getClassByType(int type)
	{
		Class<?> c;
		switch (type) {
		case Tweet.TYPE_MESSAGE       : c = TweetMessage.class; break;
		case Tweet.TYPE_PHOTO         : c = TweetPhoto.class; break;
		case Tweet.TYPE_SHARE_LIVE    : c = TweetShare.class; break;
		case Tweet.TYPE_STAMP         : c = TweetStamp.class; break;
		case Tweet.TYPE_ORIGINAL_STAMP: c = TweetOriginalStamp.class; break;
		case Tweet.TYPE_MOVIE         : c = TweetMovie.class; break;
		case Tweet.TYPE_PHOTOS        : c = TweetPhotos.class; break;
		case Tweet.TYPE_HEALTH        : c = TweetHealth.class; break;
		case Tweet.TYPE_SCHOOL        : c = TweetSchool.class; break;
		case Tweet.TYPE_SCHOOL_SHARE  : c = TweetSchoolShare.class; break;
		case Tweet.TYPE_NEWS_REACTION : c = TweetNewsReaction.class; break;
		// Codes without a case, such as 1 or 3, fall back to the plain Tweet class.
		default:
			c = Tweet.class;
			break;
		}
		return c;

	}
}
