/*
 * Holds one feed photo parsed from JSON; only id, image_url, disable and item_code are read, the
 * fields SchoolFeed uses for URLs, item codes and thumbnails.
 */
package jp.sydatro.android.model.school;

import java.util.Date;

import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPhoto {
	public int id;
	public int feed_id;
	public String image_file_name;
	public String image_content_type;
	public int image_file_size;
	public Date image_updated_at;
	public String image_url;
	public int image_width;
	public int image_height;
	public Date updated_at;
	public Date created_at;
	public boolean disable;
	public String item_code;


	private final static String TAG = SchoolPhoto.class.getSimpleName();

	public SchoolPhoto(JSONObject json) {
		try {
			this.id = json.getInt("id");
			this.image_url = json.getString("image_url");
			this.disable = json.getBoolean("disable");
			// An absent item_code makes getString throw, so item_code stays null and
			// SchoolFeed.getItemCodes adds a null entry for this photo.
			this.item_code = json.getString("item_code");
		}
		catch (JSONException e) {
			ExceptionReport.log(e);
		}

	}
}
