/*
 * Holds one cache-control record read from JSON. The constructor copies each top-level string
 * value whose key matches a public field name, then parses json_data into datas. The SCREEN_*
 * constants are fixed screen-name strings.
 */
package jp.sydatro.android.model;

import java.lang.reflect.Field;

import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class AppCacheControl{
	public static final String SCREEN_ALBUM = "album";
	public static final String SCREEN_COMMENT = "comment";
	public static final String SCREEN_SMILE = "smile";
	public static final String SCREEN_LIKE = "like";
	public static final String SCREEN_POST = "post";
	public static final String SCREEN_TWEET = "tweet";
	public static final String SCREEN_STAMP = "stamp";
	public static final String SCREEN_ORIGINAL_STAMP_POST = "original_stamp";
	public static final String SCREEN_ORIGINAL_STAMP_REPLY = "original_stamp_reply";

	private static final String TAG = AppCacheControl.class.getSimpleName();

	public String id;
	public String family_id;
	public String user_id;
	public String name;
	public String json_data;
	public String screen;
	public String created_at;

	public JSONObject datas;

	public AppCacheControl(JSONObject json) {
		// JSONの同名キーの文字列値を public フィールドにセットする
		Field[] fields = AppCacheControl.this.getClass().getFields();
		try {
			for (int i=0; i < fields.length; i++) {
				if (json.has(fields[i].getName())) {
					Object obj = json.get(fields[i].getName());
					// Only string values are copied; a number, such as a numeric id, leaves that
					// field null.
					if (obj instanceof String) fields[i].set(AppCacheControl.this, (String)obj);
				}
			}
			// Any failure here, for example when json_data is missing, is logged and leaves datas
			// null.
			datas = new JSONObject(json_data);
		} catch (Exception e) {
			ExceptionReport.log(e);
		}
	}
}
