/*
 * Caches timeline articles in a local ORMLite table whose key is "<media_type>_<article_id>",
 * fills the table from the "mediaArticles" web request, and reads it back for partner screens. The
 * network loaders take data.articles from the response and pass it to saveJsons. saveJsons records
 * the newest article id in a Status entry, writes every article in one transaction, and returns at
 * most ten for display, which reach the caller through the WNEventListener. The partner loader
 * deletes that partner's cached rows first, so the cache is replaced rather than merged.
 * loadArticleByPartnerId reads this cache and falls back to partner rows of the Article table when
 * the cache is empty.
 */
package jp.sydatro.android.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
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
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.network.SydatroNetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TL記事を管理するモデル
 */
@DatabaseTable(tableName = "tl_article")
public class TLArticle extends ModelBase {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TLArticle.class.getSimpleName();

    /**
     * Primary key built by createTLArticleId, so one article id can appear once per media_type;
     * saving the same article again targets the same row.
     */
    @DatabaseField(id = true)
    public String tl_article_id;

    @DatabaseField
    public String article_id;
    @DatabaseField
    public String genre_id;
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

    // 表示用プロパティ
    public String displayIndex; // 表示位置
    /**
     * displayIndex and viewOpen carry no DatabaseField annotation, so they live only in memory and
     * are lost when a row is reloaded from the table.
     */
    public boolean viewOpen = false; // カードが展開されているかどうか

    /**
     * コンストラクタ
     */
    public TLArticle() {}

    /**
     * コンストラクタ
     * 
     * @param model Tweet
     */
    public TLArticle(Tweet model) {
        super(model);
        // Uses media_type and article_id as they stand after the superclass constructor returns;
        // if either is still null, string concatenation yields a key such as "null_null".
        tl_article_id = createTLArticleId(media_type, article_id);
    }

    /**
     * コンストラクタ
     * 
     * @param json JSONObject
     */
    public TLArticle(JSONObject json) {
        super(json);
        tl_article_id = createTLArticleId(media_type, article_id);
    }

    /**
     * TL記事IDの作成
     * 
     * @param media_type メディアタイプ
     * @param article_id 記事ID
     * @return TL記事ID
     */
    public static String createTLArticleId(String media_type, String article_id) {
        // Example: media_type "partner" and article_id "345" give "partner_345".
        return media_type + "_" + article_id;
    }

    /**
     * TL記事をロード
     * 
     * @param tl_article_id TL記事ID
     * @return TL記事
     */
    public static TLArticle load(String tl_article_id) {
        // Returns null when no row has this id (queryForId's result) and also when the query
        // throws, since the SQLException is only logged.
        TLArticle tlArticle = null;
        DBHelper dbHelper = createDBHelper();
        try {
            Dao<TLArticle, String> dao = dbHelper.getDao(TLArticle.class);
            tlArticle = dao.queryForId(tl_article_id);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            dbHelper.close();
        }
        return tlArticle;
    }

    /**
     * 指定したパートナーの記事の取得
     * 
     * @param partner_id パートナーID
     * @return 記事のリスト
     */
    public static List<TLArticle> loadTLArticleByPartnerId(String partner_id) {
        // Stays null if the query throws, so callers get null rather than an empty list on a
        // database error.
        List<TLArticle> tlArticles = null;
        final DBHelper dbHelper = createDBHelper();
        try {
            Dao<TLArticle, String> dao = dbHelper.getDao(TLArticle.class);
            // Newest first by article_id, capped at 10 rows, and limited to rows whose media_type
            // is "partner" and whose media_id matches.
            tlArticles = dao.query(dao.queryBuilder().orderBy("article_id", false).limit((long) 10).where()
                .eq("media_type", "partner").and().eq("media_id", partner_id).prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            dbHelper.close();
        }
        return tlArticles;
    }

    /**
     * 初回読み込み時に`articles`を取得し、指定した`article_id`の記事を除いて返す。
     * 
     * @param context Context
     * @param params `media_type`, `media_id`, `article_id`など
     * @param listener WNEventListener
     */
    public static void loadArticlesFirstTimeWithoutSpecifiedArticle(Context context, final Map<String, String> params,
        final WNEventListener listener) {
        final SydatroNetworkRequest sydatro = SydatroNetworkRequest.getInstance();
        // Asynchronous: this returns at once, and the parsed list arrives later through
        // listener.success under the event name "loadArticlesFirstTimeWithoutSpecifiedArticle".
        sydatro.get(context, "mediaArticles", params, new WNEventListener(
            context, new WNEventListenerInterface() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        JSONArray jsons = ((JSONObject) response).getJSONObject("data").getJSONArray("articles");
                        // params must supply media_type and media_id, which name the Status entry;
                        // a missing "article_id" passes null, which excludes nothing from the
                        // returned list.
                        List<TLArticle> tlArticles = saveJsons(jsons, params.get("media_type"),
                            params.get("media_id"), params.get("article_id"));
                        listener.success("loadArticlesFirstTimeWithoutSpecifiedArticle", tlArticles);
                    } catch (JSONException e) {
                        // A response without data.articles is reported as an error with null name
                        // and args, and nothing is saved.
                        listener.error(null, null);
                        ExceptionReport.log(e);
                    }
                }

                @Override
                public void onError(String functionName, Object args) {
                    listener.error(functionName, args);
                }
            }));
    }

    /**
     * Parses each element into a TLArticle and stores all of them, but returns only those at array
     * positions 0 to 9 that differ from specified_article_id. The position test uses the raw
     * index, so a skipped article still uses up a slot: if the specified article sits at index 3,
     * indexes 0–2 and 4–9 are returned, nine in all. The skipped article is still saved. Any
     * failure is logged, and the list built so far is returned.
     */
    private static List<TLArticle> saveJsons(JSONArray jsons, String media_type, String media_id,
        String specified_article_id) {
        final List<TLArticle> publicArticles = new ArrayList<TLArticle>();
        try {
            // An empty array stores "0" as the latest id, so the Status entry is still
            // overwritten.
            String latestArticleId = "0";
            if (jsons.length() > 0) {
                // The first element is taken as the newest, which relies on the server sending
                // articles newest first.
                latestArticleId = jsons.getJSONObject(0).getString("article_id");
            }
            // Key example: media_type "partner" and media_id "12" give
            // "latestArticleId-partner-12".
            Status status = Status.load(String.format("latestArticleId-%s-%s", media_type, media_id));
            status.val = latestArticleId;
            status.save();
            final List<TLArticle> articles = new ArrayList<TLArticle>();
            for (int i = 0; i < jsons.length(); i++) {
                final JSONObject json = jsons.getJSONObject(i);
                final TLArticle tlArticle = new TLArticle(json);
                articles.add(tlArticle);
                // Checked before the index test, so the excluded article is never returned even
                // when it falls within the first ten.
                if (specified_article_id != null && specified_article_id.equals(tlArticle.article_id)) {
                    continue;
                }
                if (i < 10) {
                    publicArticles.add(tlArticle);
                }
            }
            final DBHelper dbHelper = createDBHelper();
            final Dao<TLArticle, String> dao = getDao(TLArticle.class, dbHelper);
            // All rows are written in one transaction. Exceptions inside the loop are caught and
            // logged, so call returns normally: rows saved before the failure are kept and the
            // rest are skipped.
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        for (TLArticle tlArticle : articles) {
                            tlArticle.saveWithDao(dao);
                        }

                    } catch (Exception e) {
                        ExceptionReport.log(e);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            ExceptionReport.log(e);
        }
        return publicArticles;
    }

    /**
     * パートナーの記事をWebから取得する。
     * 
     * @param context Context
     * @param partner_id partner_id
     * @param listener WNEventListener
     */
    public static void loadPartnerArticlesFromWeb(Context context, String partner_id, final WNEventListener listener) {
        Map<String, String> params = new HashMap<>();
        // Fixed to partner articles; unlike the first-time loader, no article_id is sent and none
        // is excluded.
        params.put("media_type", "partner");
        params.put("media_id", partner_id);
        final SydatroNetworkRequest sydatro = SydatroNetworkRequest.getInstance();
        sydatro.get(context, "mediaArticles", params, new WNEventListener(
            context, new WNEventListenerInterface() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        // Runs before parsing, so if data.articles is missing the partner's cache
                        // is left empty and the listener gets an error.
                        deleteByPartnerId(partner_id);
                        JSONArray jsons = ((JSONObject) response).getJSONObject("data").getJSONArray("articles");
                        // null exclusion id: up to the first ten articles are returned.
                        List<TLArticle> tlArticles = saveJsons(jsons, "partner", partner_id, null);
                        listener.success("mediaArticles", tlArticles);
                    } catch (JSONException e) {
                        listener.error(null, null);
                        ExceptionReport.log(e);
                    }

                }

                @Override
                public void onError(String functionName, Object args) {
                    listener.error(functionName, args);
                }
            }));
    }

    /**
     * 外部からIDを生成する用
     * 
     * @param article article
     * @return tl_article_id
     */
    public static String createTLArticleId(Article article) {
        return article.media_type + "_" + article.article_id;
    }

    /**
     * Same format as the string overload, read from an existing TLArticle.
     */
    public static String createTLArticleId(TLArticle tlarticle) {
        return tlarticle.media_type + "_" + tlarticle.article_id;
    }

    /**
     * 外部からArticleIDを作成する用
     * 
     * @param tl_article_id tl_article_idから
     * @return [media_type],[article_id]
     */
    public static String[] splitTLArticleId(String tl_article_id) {
        // Splits on every underscore, so the result has exactly two elements only when neither
        // part contains "_"; for example, "partner_345" gives ["partner", "345"].
        return tl_article_id.split("_");
    }

    /**
     * Copies every stored column except tl_article_id into a new Article and fixes display_type to
     * "OneRow" so cached articles render like Article rows.
     */
    public Article convertToArticle() {
        Article article = new Article();
        article.article_id = this.article_id;
        article.genre_id = genre_id;
        article.media_id = media_id;
        article.media_type = media_type;
        article.media_name = media_name;
        article.title = title;
        article.body = body;
        article.image_url = image_url;
        article.image_width = image_width;
        article.image_height = image_height;
        article.url = url;
        article.publish_date = publish_date;
        article.display_type = "OneRow";
        return article;
    }

    /**
     * Includes tl_article_id, which convertToArticle drops. org.json's put removes a key whose
     * value is null, so null fields are absent from the output rather than present as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("tl_article_id", tl_article_id);
        res.put("article_id", article_id);
        res.put("genre_id", genre_id);
        res.put("media_id", media_id);
        res.put("media_type", media_type);
        res.put("media_name", media_name);
        res.put("title", title);
        res.put("body", body);
        res.put("image_url", image_url);
        res.put("image_width", image_width);
        res.put("image_height", image_height);
        res.put("url", url);
        res.put("publish_date", publish_date);
        return res;
    }

    // 記事のラベル(ga用)
    public String createGALabel() {
        // No separator between media_type and media_id: "partner", "12", "345" give
        // "partner12-345".
        return String.format("%s%s-%s", media_type, media_id, article_id);
    }

    /**
     * パートナーの記事を最大10件返す。TL記事のキャッシュがあればそれをArticleに変換して返し、なければArticleから取得する
     * 
     * @param partner_id partner_id
     * @return 記事のリスト
     */
    public static List<Article> loadArticleByPartnerId(String partner_id) {
        List<Article> articles = new ArrayList<>();
        // Reads at most ten cached partner articles, newest article_id first, and converts each
        // one.
        List<TLArticle> tlArticles = loadTLArticleByPartnerId(partner_id);
        for (TLArticle tlArticle : tlArticles) {
            articles.add(tlArticle.convertToArticle());
        }
        // キャッシュがあればそれを利用
        if (articles.size() > 0) {
            // Any cached row wins, so the Article table is read only when the partner cache holds
            // nothing.
            return articles;
        } else {
            articles = new ArrayList<Article>();
        }
        DBHelper dbHelper = createDBHelper();
        Dao<Article, String> dao = getDao(Article.class, dbHelper);
        try {
            QueryBuilder<Article, String> queryBuilder = dao.queryBuilder();
            // Sorted by display_id ascending, then article_id descending, limited to 10. The
            // clauses below add media_type = "partner" AND media_id = partner_id AND (genre_id IS
            // NULL OR genre_id = "").
            Where<Article, String> where = queryBuilder.orderBy("display_id", true).orderBy("article_id", false)
                .limit((long) 10).where();
            where.eq("media_type", "partner").and().eq("media_id", partner_id);
            where.and();
            where.or(where.isNull("genre_id"), where.eq("genre_id", ""));
            // Logs the prepared statement at debug level, then prepares it again for the query.
            Log.d(TAG, where.prepare().toString());
            List<Article> qArticles = dao.query(where.prepare());
            for (Article qArticle : qArticles) {
                // Given the same display_type as convertToArticle, so both paths return articles
                // that render alike.
                qArticle.display_type = "OneRow";
                articles.add(qArticle);
            }

        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            dbHelper.close();
        }
        return articles;
    }

    /**
     * Removes every cached row for this partner. loadPartnerArticlesFromWeb calls it just before
     * saving a fresh response.
     */
    public static void deleteByPartnerId(String partner_id) {
        Class<TLArticle> dbClass = TLArticle.class;
        final DBHelper dbHelper = createDBHelper();
        try {
            Dao<TLArticle, String> dao = dbHelper.getDao(dbClass);
            DeleteBuilder<TLArticle, String> deleteBuilder = dao.deleteBuilder();
            // Filters on partner media_type and media_id. SQL errors are only logged, so the save
            // that follows still runs.
            deleteBuilder.where().eq("media_type", "partner").and().eq("media_id", partner_id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            dbHelper.close();
        }
    }
}
