/*
 * Stores articles the user has reacted to in the liked_article table, one row per article and
 * reaction type, and reads or removes them. Rows are built from a TLArticle with
 * createByTLArticle, listed newest first or by a set of article ids, and deleted by article id
 * plus reaction type. Each query opens a DBHelper through ModelBase, logs any SQLException and
 * closes the helper in finally, so a failed query yields an empty list rather than an exception.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.Moment;

@DatabaseTable(tableName = "liked_article")
public class LikedArticle extends ModelBase
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = LikedArticle.class.getSimpleName();

    public static final int REACTION_TYPE_CONCERN = 1;
    public static final int REACTION_TYPE_LIKE = 2;
    public static final int REACTION_TYPE_HEE = 3;
    public static final int REACTION_TYPE_WANT = 4;

    /**
     * Indexed by the REACTION_TYPE constants, so REACTION_STRINGS[REACTION_TYPE_LIKE] is the label
     * for type 2; index 0 is an empty placeholder because the types start at 1.
     */
    public static final String[] REACTION_STRINGS =
    { "", "\u6c17\u306b\u306a\u308b\uff01", "\u3044\u3044\u306d\uff01", "\u3078\u3047\uff5e", "\u307b\u3057\u3044\uff01" };

    @DatabaseField(id = true)
    public String liked_article_id;

    @DatabaseField
    public String tl_article_id;

    @DatabaseField
    public String like_type_id;

    @DatabaseField
    public String media_name;

    @DatabaseField
    public String liked_date;

    @DatabaseField
    public String title;

    @DatabaseField
    public String image_url;

    @DatabaseField
    public String image_width;

    @DatabaseField
    public String image_height;

    /**
     * Copies the display fields and the derived article id from the TLArticle and stamps
     * liked_date with the current time; liked_article_id and like_type_id are left null.
     */
    public static LikedArticle createByTLArticle(TLArticle tl_article)
    {
        LikedArticle liked_article = new LikedArticle();
        liked_article.tl_article_id = TLArticle.createTLArticleId(tl_article);
        liked_article.media_name = tl_article.media_name;
        liked_article.title = tl_article.title;
        liked_article.image_url = tl_article.image_url;
        liked_article.image_width = tl_article.image_width;
        liked_article.image_height = tl_article.image_height;
        liked_article.liked_date = Moment.getFormattedCurrentTimestamp();
        return liked_article;
    }

    public static List<LikedArticle> findAllOrderByLikedDate()
    {
        List<LikedArticle> articles = new ArrayList<LikedArticle>();
        DBHelper helper = LikedArticle.createDBHelper();
        Dao<LikedArticle, String> dao = LikedArticle.getDao(LikedArticle.class, helper);

        try
        {
            QueryBuilder<LikedArticle, String> qb = dao.queryBuilder();
            // false makes the order descending; liked_date is a String column, so rows are
            // compared as stored text.
            qb.orderBy("liked_date", false);
            articles = dao.query(qb.prepare());
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }

        return articles;
    }

    public static void delete(String tl_article_id, String type)
    {
        DBHelper helper = LikedArticle.createDBHelper();
        Dao<LikedArticle, String> dao = LikedArticle.getDao(LikedArticle.class, helper);
        try
        {
            DeleteBuilder<LikedArticle, String> db = dao.deleteBuilder();
            // Both conditions must match, so removing one reaction type leaves the other reaction
            // rows for the same article in place.
            db.where().eq("tl_article_id", tl_article_id).and().eq("like_type_id", type);
            db.delete();
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }
    }

    public static List<LikedArticle> findByTLArticleIds(List<String> tl_article_ids)
    {
        List<LikedArticle> articles = new ArrayList<LikedArticle>();
        DBHelper helper = LikedArticle.createDBHelper();
        Dao<LikedArticle, String> dao = LikedArticle.getDao(LikedArticle.class, helper);

        try
        {
            QueryBuilder<LikedArticle, String> qb = dao.queryBuilder();
            // Matches rows whose tl_article_id is any of the given ids; the result comes back in
            // database order, not in the order of the list.
            qb.where().in("tl_article_id", tl_article_ids);
            articles = dao.query(qb.prepare());
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }
        return articles;
    }
}
