/*
 * Builds the right Reply subclass by reflection, either from a server JSON object or from a stored
 * Reply row. getClassByType picks the class from the id key the JSON holds, and that class's
 * JSONObject constructor is invoked. createByReplyModel instead loads the class named in the row's
 * class_name and calls its Reply copy constructor.
 */
package jp.sydatro.android.model.post;

import java.lang.reflect.Constructor;

import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONObject;

public class ReplyFactory
{
    @SuppressWarnings("unused")
    private static final String TAG = ReplyFactory.class.getSimpleName();

	/**
	 * Any failure, including a chosen class without a public JSONObject constructor, is logged and
	 * yields null.
	 */
	public  static Reply createByType(JSONObject jobj) {
        try {
            Class<?>           c = getClassByType(jobj);
            Class<?>[]         paramTypes = {JSONObject.class};
            Constructor<?>     constructor = c.getConstructor(paramTypes);
            Object[]           args = {jobj};
            return (Reply) constructor.newInstance(args);
		} catch (Exception e) {
            ExceptionReport.log(e);
            return null;
		}
	}

	public  static Reply createByReplyModel(Reply model)
	{
		try {
            // A null or unknown class_name throws here and ends in the null return below.
            Class<?>       c = Class.forName(model.class_name);
			Class<?>[]     paramTypes = {Reply.class};
	        Constructor<?> constructor = c.getConstructor(paramTypes);
	        Object[]       args = {model};
	        return (Reply) constructor.newInstance(args);
		}
		catch (Exception e) {
            ExceptionReport.log(e);
            return null;
		}
	}

	public static Class<?> getClassByType(JSONObject jobj)
	{
		// Keys are tested in this order and the first match wins, so an object holding both
		// image_url and stamp_id becomes ReplyOriginalStamp; with none of the keys it falls back
		// to plain Reply.
		if      (jobj.has("image_url"  )) return ReplyOriginalStamp.class;
		else if (jobj.has("comment_id" )) return ReplyComment.class;
		else if (jobj.has("stamp_id"   )) return ReplyStamp.class;
		else if (jobj.has("smile_id"   )) return ReplySmile.class;
		else if (jobj.has("like_id"    )) return ReplyLike.class;
		else                              return Reply.class;
	}


}
