/*
 * Models a school class parsed from JSON, plus a placeholder entry that stands for all schools.
 * Static helpers build lists from a JSONArray, put the placeholder first, and filter by flags.
 * filterForEditableMoviePlus and nameWithCompanyName check is_all first, because the placeholder
 * leaves id, the Boolean flags and options null.
 */
package jp.sydatro.android.model.school;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.sydatro.android.lib.ExceptionReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCls implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = SchoolCls.class.getSimpleName();

    public static final String ALL_CLS_NAME = "すべてのスクール";
    public static final String DEFAULT_CLS_NAME = "wellnoteスクール";

    public class OptionProperties {
        public static final String ATTENDS_USE_REASON = "attends_use_reason";
        public static final String ATTENDS_USE_GRADE = "attends_use_grade";
    }

    public Integer id;
    public String name;
    public Boolean is_all = false; // すべてのスクールのフラグ
    public String color_code;
    public String profileicon_url;
    public String company_name;
    public String branch_name;
    /**
     * These boxed flags stay null unless the JSON constructor sets them.
     */
    public Boolean is_movie_plus;
    public Boolean can_play;
    public Boolean is_master;
    public String movie_plus_url;
    public String movie_plus_fee;
    /**
     * Maps each option name to its flag, copied from the "options" object; null on the
     * placeholder.
     */
    public HashMap<String, Boolean> options;
    public HashMap<String, String> option_properties;

    /**
     * Whatever isAll holds, the result is the placeholder: is_all is true, name is ALL_CLS_NAME,
     * and every other field is null.
     */
    public SchoolCls(Boolean isAll) {
        this.name = ALL_CLS_NAME;
        this.is_all = true;
    }

    /**
     * Reads keys in order and stops at the first JSONException after logging it. options gets its
     * empty map before "options" is read, so a missing "options" key leaves options empty and
     * option_properties null.
     */
    public SchoolCls(JSONObject jCls) {
        try {
            this.id = jCls.getInt("id");
            this.color_code = jCls.getString("color_code");
            this.name = jCls.getString("name");
            this.profileicon_url = jCls.getString("profileicon_url");
            this.company_name = jCls.getString("company_name");
            this.branch_name = jCls.getString("branch_name");
            this.is_movie_plus = jCls.getBoolean("is_movie_plus");
            this.can_play = jCls.getBoolean("can_play");
            this.is_master = jCls.getBoolean("is_master");
            this.movie_plus_url = jCls.getString("movie_plus_url");
            this.movie_plus_fee = jCls.getString("movie_plus_fee");
            // clsのoption読み込み
            options = new HashMap<String, Boolean>();
            JSONObject jOptions = jCls.getJSONObject("options");
            Iterator<String> iterOption = jOptions.keys();
            while (iterOption.hasNext()) {
                String key  =  iterOption.next();
                options.put(key, jOptions.getBoolean(key));
            }
            // clsのoption詳細読み込み
            option_properties = new HashMap<>();
            JSONObject jOptionProperties = jCls.getJSONObject("option_properties");
            Iterator<String> iterProperties = jOptionProperties.keys();
            while (iterProperties.hasNext()) {
                String key = iterProperties.next();
                option_properties.put(key, jOptionProperties.getString(key));
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * スクールのJSONArrayから SchoolCls の配列を返却
     * @param jClses
     * @return ArrayList(SchoolCls)
     */
    public static ArrayList<SchoolCls> newFromJsonArray(JSONArray jClses) {
        // Builds one SchoolCls per index, keeping the array's order and length.
        ArrayList<SchoolCls> clses = new ArrayList<SchoolCls>();
        for (int i = 0; i < jClses.length(); i++) {
            JSONObject jCls = null;
            try {
                jCls = jClses.getJSONObject(i);
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
            SchoolCls cls = new SchoolCls(jCls);
            clses.add(cls);
        }
        return clses;
    }

    /**
     * Returns a new list and leaves clses unchanged; for example, [A, B] gives [placeholder, A,
     * B].
     */
    public static ArrayList<SchoolCls> addDefaultSchoolToTop(ArrayList<SchoolCls> clses) {
        ArrayList<SchoolCls> result = new ArrayList<SchoolCls>();
        result.add(new SchoolCls(true));
        result.addAll(clses);
        return result;
    }

    /**
     * SchoolClsのリストから、ムービープラスが有効かつマスターであるスクールレコードのみに絞り込む。
     * @param clses
     * @return ArrayList(SchoolCls) filtered
     */
    public static ArrayList<SchoolCls> filterForEditableMoviePlus(ArrayList<SchoolCls> clses) {
        ArrayList<SchoolCls> filteredClses = new ArrayList<SchoolCls>();
        for (SchoolCls cls : clses) {
            // !cls.is_all comes first, so the placeholder short-circuits before its null
            // is_movie_plus would be unboxed.
            if ( !cls.is_all && cls.is_movie_plus && cls.is_master) {
                filteredClses.add(cls);
            }
        }
        return filteredClses;
    }

    /**
     * The placeholder returns its name alone; others join company_name and name with a space, so
     * "A" and "B" give "A B".
     */
    public String nameWithCompanyName() {
        if (this.is_all) {
            return name;
        }
        return String.format("%s %s", company_name, name);
    }

    public Boolean hasAttendsOption() {
        // False when options is null, as on the placeholder, or when it lacks "attends".
        // containsKey runs before get, so a missing key is never unboxed.
        if (options != null && options.containsKey("attends") && options.get("attends")) {
            return true;
        }
        return false;
    }

    /**
     * Keeps input order; the placeholder never qualifies because its options is null.
     */
    public static ArrayList<SchoolCls> attendableClses(ArrayList<SchoolCls> clses) {
        ArrayList<SchoolCls> results = new ArrayList<>();
        for ( SchoolCls cls : clses) {
            if (cls.hasAttendsOption()) {
                results.add(cls);
            }
        }
        return results;
    }
}
