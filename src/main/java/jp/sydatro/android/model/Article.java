/*
 * Stores news articles in the ORMLite "article" table, fills it from the server and reads it back
 * by genre or by timeline article id. loadArticlesFromWeb sends the latest partner tweet id and
 * the partner ids to the "latestArticles" endpoint. In one transaction it then replaces the
 * article and partner tables and deletes partner genres whose partner was not returned. Only after
 * that does it hand any "additionalTabs" to the caller's listener. Each read method opens its own
 * DBHelper and closes it in finally; on an SQLException a list method returns an empty list and
 * the single lookup returns null.
 */
package jp.sydatro.android.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.SydatroNetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 記事のモデル
 */
@DatabaseTable(tableName = "article")
public class Article extends ModelBase {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private static final String TAG = Article.class.getSimpleName();

    public static final String LAYOUT_OneRow        = "OneRow";
    public static final String LAYOUT_OneRowBig     = "OneRowBig";
    public static final String LAYOUT_TwoRowsLeft   = "TwoRowsLeft";
    public static final String LAYOUT_TwoRowsRight  = "TwoRowsRight";


    /**
     * Primary key. One article_id can appear in several rows under different distribution ids,
     * which is why alreadyRead updates by article_id rather than by this key.
     */
    @DatabaseField(id = true)
    public String distribution_article_id;

    @DatabaseField
    public String genre_id;

    @DatabaseField
    public String display_id;

    @DatabaseField
    public String display_type;

    @DatabaseField
    public String article_id;

    @DatabaseField
    public String media_id;

    @DatabaseField
    public String media_type;

    @DatabaseField
    public String media_name;

    @DatabaseField
    public String title;

    @DatabaseField
    public String body;

    @DatabaseField
    public String image_url;

    @DatabaseField
    public String image_width;

    @DatabaseField
    public String image_height;

    @DatabaseField
    public String url;

    @DatabaseField
    public String publish_date;

    @DatabaseField
    public String distribution_id;

    /**
     * Holds "1" while the article is unread; alreadyRead sets it to "0", and createGALabel adds
     * "-New" only for "1".
     */
    @DatabaseField
    public String isNew;


    public Article() {}

    public Article(JSONObject data) {
        super(data);
    }

    /**
     * 既存のModelBaseからインスタンスを生成します。
     * @param model モデル
     */
    public Article(ModelBase model) {
        super(model);
    }

    /**
     * Expects a JSON array of {"key": ..., "value": ...} objects and flattens it into one object.
     * For example, [{"key":"title","value":"A"},{"key":"url","value":"B"}] becomes
     * {"title":"A","url":"B"}. A repeated key keeps the last value, and a missing "key" or "value"
     * throws JSONException.
     */
    public static Article createByTweetMetas(String tweetMetas) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray arr = new JSONArray(tweetMetas);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            json.put(obj.getString("key"), obj.getString("value"));
        }
        return new Article(json);
    }

    public static void loadArticlesFromWeb(final Context ctx, final WNEventListener listener) {
        final Map<String, String> param = new HashMap<>();
        // The request carries the newest partner tweet id seen and the comma-joined partner ids
        // from Genre.getPartnerIds.
        param.put("latest_tweet_id", Status.load("latestPartnerTweetId").val);
        param.put("partner_ids", Genre.getPartnerIds());
        // The request runs asynchronously; both outcomes are passed back to the caller's listener
        // from the wrapped callbacks below.
        SydatroNetworkRequest.getInstance().get(ctx, "latestArticles", param, new WNEventListener(ctx, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                // Opened before parsing so the finally block closes it on every path, including a
                // parse failure.
                DBHelper helper = createDBHelper();
                try {
                    // The response must contain data.articles and data.partners. If either is
                    // missing, a JSONException is thrown before any table is touched.
                    final JSONArray articles = ((JSONObject)object).getJSONObject("data").getJSONArray("articles");
                    final JSONArray partners = ((JSONObject)object).getJSONObject("data").getJSONArray("partners");

                    // Every step inside call() shares one transaction, so an exception in a later
                    // insert or delete also undoes the table wipes.
                    TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                        public Void call() throws SQLException, JSONException {
                            try {
                                // まず記事を保存
                                Dao<Article, String> dao = getDao(Article.class, helper);
                                // Emptying both tables inside the transaction makes the save a
                                // full replacement rather than a merge.
                                dao.deleteBuilder().delete();
                                for (int i = 0; i < articles.length(); i++) {
                                    Article article = new Article(articles.getJSONObject(i));
                                    article.saveWithDao(dao);
                                }
                                // 次にパートナーを保存
                                Dao<Partner, String> dao2 = getDao(Partner.class, helper);
                                dao2.deleteBuilder().delete();
                                for (int i = 0; i < partners.length(); i++) {
                                    Partner partner = new Partner(partners.getJSONObject(i));
                                    partner.saveWithDao(dao2);
                                }
                                // 最後にひもづくパートナーが存在しないジャンルは消す
                                Dao<Genre, String> dao3 = getDao(Genre.class, helper);
                                // Genres with a null or empty partner_id, such as Genre's default
                                // tabs, are skipped and always kept.
                                List<Genre> list = Genre.loadAll(Genre.class);
                                for(Genre genre : list){
                                    if(genre.partner_id == null || genre.partner_id.equals("")){
                                        continue;
                                    }
                                    // This looks up the partners just saved. A genre whose partner
                                    // did not come back in this response is therefore removed.
                                    Partner partner = Partner.loadById(Partner.class, genre.partner_id);
                                    if(partner == null){
                                        genre.deleteWithDao(dao3);
                                    }
                                }

                                // The listener gets an empty object unless the response carries
                                // "additionalTabs", in which case only that array is passed on.
                                JSONObject data = new JSONObject();
                                if(((JSONObject)object).getJSONObject("data").has("additionalTabs")){
                                    data.put("additionalTabs", ((JSONObject) object).getJSONObject("data").getJSONArray("additionalTabs"));
                                }
                                // This runs inside call(), so it fires before the transaction
                                // commits.
                                listener.success("loadArticlesFromWeb", data);
                            } catch (JSONException e) {
                                ExceptionReport.log(e);
                                // Rethrowing makes the transaction roll back; the outer catch then
                                // reports the failure to the listener.
                                throw e;
                            }
                            return null;
                        }
                    });
                } catch (JSONException e) {
                    // Parse and database failures are reported the same way, with null for both
                    // arguments, so the listener cannot tell them apart.
                    listener.error(null, null);
                    ExceptionReport.log(e);
                } catch (SQLException e) {
                    listener.error(null, null);
                    ExceptionReport.log(e);
                } finally {
                    helper.close();
                }
            }

            @Override
            public void onError(String str, Object object) {
                // Network-level errors are passed on unchanged, and the database is not touched.
                listener.error(str, object);
            }
        }));
    }

    /**
     * Returns the articles of one genre ordered by display_id, which is the same query as
     * getByGenreId. It returns an empty list on failure.
     */
    public static List<Article> loadArticleByGenreId(String genre_id){
        List<Article> retList = new ArrayList<Article>();

        Class<Article> clazz = Article.class;
        DBHelper helper = createDBHelper();
        Dao<Article, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<Article, String> db = dao.queryBuilder();
            // display_id is a String column, so the sort is by text: "10" comes before "9".
            db.orderBy("display_id", true);
            Where<Article, String> where = db.where();
            where.eq("genre_id", genre_id);
            List<Article> articles = dao.query(db.prepare());

            for (Article article : articles) {
                retList.add(article);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return retList;
    }

    /**
     * Returns every article, grouped by genre_id and then ordered by display_id. Both sorts are by
     * text because both columns are strings.
     */
    public static List<Article> getAll() {
        List<Article> retList = new ArrayList<>();

        Class<Article> clazz = Article.class;
        DBHelper helper = createDBHelper();
        Dao<Article, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<Article, String> db = dao.queryBuilder();
            db.orderBy("genre_id", true);
            db.orderBy("display_id", true);
            List<Article> articles = dao.query(db.prepare());

            for (Article article : articles) {
                retList.add(article);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return retList;
    }

    /**
     * ジャンルIDに紐づく記事の一覧を取得します。
     * @param genre_id ジャンルID
     * @return 記事の一覧
     */
    public static List<Article> getByGenreId(String genre_id) {
        // Never returns null; an SQLException leaves this empty list.
        List<Article> retList = new ArrayList<>();

        Class<Article> clazz = Article.class;
        DBHelper helper = createDBHelper();
        Dao<Article, String> dao = getDao(clazz, helper);

        try {
            QueryBuilder<Article, String> db = dao.queryBuilder();
            db.orderBy("display_id", true);
            Where<Article, String> where = db.where();
            where.eq("genre_id", genre_id);
            List<Article> articles = dao.query(db.prepare());

            for (Article article : articles) {
                retList.add(article);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return retList;

    }

    /**
     * TLArticle.splitTLArticleId must yield at least two parts: the media type, then the article
     * id. Returns the first row matching both parts, or null when none match or the query fails.
     */
    public static Article getByTLArticleId(String tl_article_id) {
        String[] buf = TLArticle.splitTLArticleId(tl_article_id);
        // MediaTypeとArticleIdから
        Class<Article> clazz = Article.class;
        DBHelper helper = createDBHelper();
        Dao<Article, String> dao = getDao(clazz, helper);
        try {
            QueryBuilder<Article, String> db = dao.queryBuilder();
            Where<Article, String> where = db.where();
            where.eq("media_type", buf[0])
                    .and()
                    .eq("article_id", buf[1]);
            List<Article> articles = dao.query(db.prepare());
            // No stored article has this media type and article id pair.
            if (articles.size() == 0) {
                return null;
            }

            return articles.get(0);
        } catch (SQLException e) {
            ExceptionReport.log(e);
            return null;
        } finally {
            // Runs on the early returns as well, so the helper is closed on every path.
            helper.close();
        }
    }

    /**
     * Copies only the display fields. The distribution ids, display_id, display_type and isNew are
     * not carried over, and the copy always starts at displayIndex "0" with viewOpen false.
     */
    public TLArticle convertToTLArticle() {
        TLArticle tlArticle = new TLArticle();
        // The id is built from this article. getByTLArticleId splits such an id back into media
        // type and article id to find the row.
        tlArticle.tl_article_id = TLArticle.createTLArticleId(this);
        tlArticle.article_id = this.article_id;
        tlArticle.genre_id = this.genre_id;
        tlArticle.media_id = this.media_id;
        tlArticle.media_type = this.media_type;
        tlArticle.media_name = this.media_name;
        tlArticle.title = this.title;
        tlArticle.body = this.body;
        tlArticle.image_url = this.image_url;
        tlArticle.image_width = this.image_width;
        tlArticle.image_height = this.image_height;
        tlArticle.url = this.url;
        tlArticle.publish_date = this.publish_date;
        tlArticle.displayIndex = "0";
        tlArticle.viewOpen = false;
        return tlArticle;
    }

    public String createGALabel(){
        // Example: media_type "t", media_id "12" and article_id "345" give "t12-345". With isNew
        // "1" the label becomes "t12-345-New". A null field is printed as "null".
        String label = String.format("%s%s-%s", this.media_type, this.media_id, this.article_id);
        if(this.isNew != null && this.isNew.equals("1")){
            label += "-New";
        }
        return label;
    }

    /**
     * Sets isNew to "0" in every row sharing this article_id, not just this row. An SQLException
     * is only logged.
     */
    public void alreadyRead(){
        Class<Article> clazz = Article.class;
        DBHelper helper = createDBHelper();
        Dao<Article, String> dao = getDao(clazz, helper);

        UpdateBuilder<Article, String> updateBuilder = dao.updateBuilder();

        try {
            updateBuilder.where()
                    .eq("article_id", this.article_id);
            updateBuilder.updateColumnValue("isNew", "0");
            updateBuilder.update();
        } catch (SQLException e) {
           ExceptionReport.log(e);
        }

        helper.close();
    }

}
