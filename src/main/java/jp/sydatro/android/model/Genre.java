/*
 * Stores news genres in the ORMLite "genre" table; some genres are linked to a partner by
 * partner_id. Each finder opens its own DBHelper, runs one query, closes the helper in finally,
 * and returns an empty list on an SQLException. refreshGenreData rebuilds the table from seven
 * fixed default genres and can put a partner genre second. getPartnerIds gives the comma-joined
 * partner list that Article.loadArticlesFromWeb sends to the server.
 */
package jp.sydatro.android.model;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.WNCommonUtil;

import org.json.JSONObject;

/**
 * ジャンルのモデル
 */
@DatabaseTable(tableName = "genre")
public class Genre extends ModelBase {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private static final String TAG = Genre.class.getSimpleName();

    @DatabaseField(id = true)
    public String genre_increment_id;

    @DatabaseField
    public String genre_id;

    @DatabaseField
    public String partner_id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String is_selected;

    @DatabaseField
    public String sort_order;

    /**
     * Not a database column, so it is never stored or loaded with the row.
     */
    public String articles;

    public Genre() {}


    public Genre(JSONObject data) {
        super(data);
    }


    /**
     * 選択されたジャンルの一覧を取得します。
     * @return ジャンルの一覧
     */
    public static List<Genre> findSelected() {
        Class<Genre> clazz = Genre.class;
        DBHelper helper = createDBHelper();
        Dao<Genre, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<Genre, String> db = dao.queryBuilder();
            // sort_order is text, so "10" sorts before "2". With at most eight rows from
            // refreshGenreData, the values stay single digits.
            db.orderBy("sort_order", true);
            Where<Genre, String> where = db.where();
            where.eq("is_selected", "1");
            return dao.query(db.prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return new ArrayList<>();
    }

    public static List<Genre> findAll() {
        Class<Genre> clazz = Genre.class;
        DBHelper helper = createDBHelper();
        Dao<Genre, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<Genre, String> db = dao.queryBuilder();
            db.orderBy("sort_order", true);
            return dao.query(db.prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return new ArrayList<>();
    }

    /**
     * Rows with a null partner_id are also left out, because in SQL a comparison with NULL is
     * never true.
     */
    public static List<Genre> findPartners() {
        Class<Genre> clazz = Genre.class;
        DBHelper helper = createDBHelper();
        Dao<Genre, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<Genre, String> db = dao.queryBuilder();
            db.orderBy("sort_order", true);
            Where<Genre, String> where = db.where();
            where.not().eq("partner_id", "");
            return dao.query(db.prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return new ArrayList<>();
    }

    public static void deleteByPartnerId(String partner_id){
        Class<Genre> clazz = Genre.class;
        DBHelper helper = createDBHelper();
        Dao<Genre, String> dao = getDao(clazz, helper);

        try {
            DeleteBuilder<Genre, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("partner_id", partner_id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

    }

    /**
     * Joins every non-null partner_id with commas: ids "5" and "9" give "5,9". Returns "" when no
     * rows match or the query fails.
     */
    public static String getPartnerIds(){
        Class<Genre> clazz = Genre.class;
        DBHelper helper = createDBHelper();
        Dao<Genre, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<Genre, String> db = dao.queryBuilder();
            Where<Genre, String> where = db.where();
            where.isNotNull("partner_id");
            List<Genre> result = dao.query(db.prepare());
            List<String> idList = new ArrayList<String>();
            for(Genre genre : result){
                idList.add(genre.partner_id);
            }
            return TextUtils.join(",", WNCommonUtil.List2StringArray(idList));

        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return "";
    }

    /**
     * Empties the table and saves the defaults with sort_order "1" to "7". With a partner, its
     * genre is saved while i is 1, also with sort_order "2". It then shares that value with the
     * second default, and their relative order is not fixed. Always returns true.
     */
    public static boolean refreshGenreData(String partnerId, String partnerName){
        deleteAll(Genre.class);

        List<Genre> genreList = Genre.getDefaultGenres();

        for(int i = 0; i < genreList.size(); i++){

            Genre genre = genreList.get(i);

            // partner_id があったら2番目にpartnerのジャンルを挿入する
            if(partnerId != null && !partnerId.equals("")){
                // Fires once, before the second default genre is saved, so the partner tab sits
                // between the first and second defaults.
                if(i == 1){
                    Genre partnerGenre = new Genre();
                    partnerGenre.genre_id = "-1";
                    partnerGenre.partner_id = partnerId;
                    partnerGenre.name = partnerName;
                    partnerGenre.is_selected = "1";
                    partnerGenre.sort_order = "2";
                    partnerGenre.save();
                }
            }

            genre.sort_order = Integer.toString(i + 1);

            genre.save();
        }

        return true;
    }

    private static List<Genre> getDefaultGenres(){
        // Each default genre is built from a map holding only genre_id, name and is_selected "1".
        // Their partner_id stays null, so Article's cleanup keeps them and getPartnerIds leaves
        // them out.
        return new ArrayList<Genre>() {{
                add(new Genre( new JSONObject(new HashMap<String, String>() {{
                    put("genre_id", "0");
                    put("name", "総合");
                    put("is_selected", "1");
                }})));
                add(new Genre( new JSONObject(new HashMap<String, String>() {{
                    put("genre_id", "10");
                    put("name", "子育て");
                    put("is_selected", "1");
                }})));
                add(new Genre( new JSONObject(new HashMap<String, String>() {{
                    put("genre_id", "1");
                    put("name", "教育");
                    put("is_selected", "1");
                }})));
                add(new Genre( new JSONObject(new HashMap<String, String>() {{
                    put("genre_id", "17");
                    put("name", "エンタメ");
                    put("is_selected", "1");
                }})));
                add(new Genre( new JSONObject(new HashMap<String, String>() {{
                    put("genre_id", "2");
                    put("name", "くらし");
                    put("is_selected", "1");
                }})));
                add(new Genre( new JSONObject(new HashMap<String, String>() {{
                    put("genre_id", "7");
                    put("name", "ファッション");
                    put("is_selected", "1");
                }})));
                add(new Genre( new JSONObject(new HashMap<String, String>() {{
                    put("genre_id", "18");
                    put("name", "コラム");
                    put("is_selected", "1");
                }})));
            }};
    }


}
