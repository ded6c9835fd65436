/*
 * Builds an album value from one JSON object and converts its three date strings with
 * Moment.dateFromStringForRails; all fields are public and only the constructor sets them.
 */
package jp.sydatro.android.model.school;

import java.util.Date;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.Moment;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAlbum {
    public int id;
    public String title;
    public String description;
    public Date expire_on;
    public int price;
    public Date created_at;
    public Date updated_at;
    public int feed_id;
    public String cover_image_url;
    public int quantity;
    public boolean is_selling;

    /**
     * Reads keys in field order. On the first JSONException it logs and stops, so earlier fields
     * keep their values and later ones stay 0, null or false. For example, a missing "price"
     * leaves id through expire_on set and price through is_selling at their defaults.
     */
    public SchoolAlbum(JSONObject jAlbum) {
        try {
            id = jAlbum.getInt("id");
            title = jAlbum.getString("title");
            description = jAlbum.getString("description");
            expire_on = Moment.dateFromStringForRails(jAlbum.getString("expire_on"));
            price = jAlbum.getInt("price");
            created_at = Moment.dateFromStringForRails(jAlbum.getString("created_at"));
            updated_at = Moment.dateFromStringForRails(jAlbum.getString("updated_at"));
            feed_id = jAlbum.getInt("feed_id");
            cover_image_url = jAlbum.getString("cover_image_url");
            quantity = jAlbum.getInt("quantity");
            is_selling = jAlbum.getBoolean("is_selling");
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

}
