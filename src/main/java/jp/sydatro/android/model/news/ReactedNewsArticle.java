/*
 * Stores the user's reactions to news articles, one row per article and reaction kind, copying
 * enough of the NewsItem to show it later without the news table. Each row records its creation
 * day as a yyyy-MM-dd string. getFavorites lists recent reactions, getReactions lists all
 * reactions for one article, and deleteReaction removes one. Static helpers map the four reaction
 * codes to drawable and string resources.
 */
package jp.sydatro.android.model.news;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.util.Moment;

@DatabaseTable(tableName = "reacted_news_article")
public class ReactedNewsArticle extends ModelBase {
    private static final String TAG = ReactedNewsArticle.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * getFavorites returns at most this many rows.
     */
    private static final long MAX_SIZE = 40;
    /**
     * Only reactions made after this many months back are returned by getFavorites.
     */
    private static final int LIMIT_MONTHS = 3;
    public final static int TYPE_LIKE = 0;
    public final static int TYPE_CONCERN = 1;
    public final static int TYPE_HEE = 2;
    public final static int TYPE_WANT = 3;
    /**
     * article_id and reaction_type form a unique pair, so one article holds at most one row per
     * reaction kind; a repeated insert fails with an SQLException.
     */
    @DatabaseField(uniqueCombo = true)
    public Integer article_id;
    @DatabaseField
    public Integer type;
    @DatabaseField(uniqueCombo = true)
    public Integer reaction_type;
    @DatabaseField
    public String title;
    @DatabaseField
    public String inapp_url;
    @DatabaseField
    public String external_url;
    @DatabaseField
    public String display_name;
    @DatabaseField
    public String thumbnail_url;
    /**
     * Zero-padded yyyy-MM-dd strings sort in date order, which lets queries compare and order this
     * column as text.
     */
    @DatabaseField
    public String created;

    public ReactedNewsArticle() {
    }

    /**
     * Copies the item's display fields so the reaction list can be shown without the item; created
     * is set to today's date.
     */
    public ReactedNewsArticle(NewsItem item, int reactionType) {
        this.article_id = item.getId();
        this.type = item.getType();
        this.reaction_type = reactionType;
        this.title = item.getTitle();
        this.inapp_url = item.getInappUrl();
        this.external_url = item.getExternalUrl();
        this.display_name = item.getDisplayName();
        this.thumbnail_url = item.getThumbnailUrl();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        this.created = dayFormat.format(new Date());
    }

    /**
     * Returns up to 40 reactions newest first, or an empty list on error.
     */
    public static List<ReactedNewsArticle> getFavorites() {
        // 期間制限: 現在から過去N月以内
        SimpleDateFormat threeMonthsAgoFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        // The cutoff uses the same yyyy-MM-dd format as created, so the text comparison below
        // matches date order.
        String threeMonthsAgoStr = threeMonthsAgoFmt.format(Moment.nMonthAgoOf(new Date(), LIMIT_MONTHS));
        try {
            Dao<ReactedNewsArticle, Integer> dao = ModelBase.createDBHelper().getDao(ReactedNewsArticle.class);
            QueryBuilder<ReactedNewsArticle, Integer> builder = dao.queryBuilder();
            builder.orderBy("created", false);
            builder.limit(MAX_SIZE);
            // gt is strict, so a reaction created on the cutoff day itself is excluded.
            return dao.query(builder.where().gt("created", threeMonthsAgoStr).prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
        return new ArrayList<ReactedNewsArticle>();
    }

    /**
     * Returns every reaction row for the article regardless of article type, or an empty list on
     * error.
     */
    public static List<ReactedNewsArticle> getReactions(int articleId) {
        try {
            // Where objects are created from a builder.

            Dao<ReactedNewsArticle, Integer> dao = ModelBase.createDBHelper().getDao(ReactedNewsArticle.class);
            QueryBuilder<ReactedNewsArticle, Integer> builder = dao.queryBuilder();
            // where
            return dao.query(builder.where().eq("article_id", articleId).prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
        return new ArrayList<ReactedNewsArticle>();
    }

    /**
     * Both conditions must match, so the article's other reaction kinds stay stored.
     */
    public static void deleteReaction(int articleId, int reactionType) {
        try {
            Dao<ReactedNewsArticle, Integer> dao = ModelBase.createDBHelper().getDao(ReactedNewsArticle.class);
            DeleteBuilder<ReactedNewsArticle, Integer> delBuilder = dao.deleteBuilder();
            Where<ReactedNewsArticle, Integer> where = delBuilder.where();
            where.eq("article_id", articleId);
            where.and();
            where.eq("reaction_type", reactionType);
            delBuilder.delete();

        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /*
     * Getters
     */
    public int getId() {
        return this.article_id;
    }

    public int getType() {
        return this.type;
    }

    public int getReactionType() {
        return this.reaction_type;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDisplayName() {
        return this.display_name;
    }

    public String getThumbnailUrl() {
        return this.thumbnail_url;
    }

    public String getInappUrl() {
        return this.inapp_url;
    }

    public String getExternalUrl() {
        return this.external_url;
    }

    public int getReactionImageId() {
        return getReactionImageId(this.reaction_type);
    }

    /**
     * Returns 0 for any code outside the four reaction types, so callers must not treat 0 as a
     * drawable.
     */
    public static int getReactionImageId(int reaction) {
        switch (reaction) {
            case TYPE_LIKE:
                return R.drawable.icon_news_reactionlist_like;
            case TYPE_CONCERN:
                return R.drawable.icon_news_reactionlist_concern;
            case TYPE_HEE:
                return R.drawable.icon_news_reactionlist_hee;
            case TYPE_WANT:
                return R.drawable.icon_news_reactionlist_want;
            default:
                return 0;
        }
    }

    /**
     * Like getReactionImageId, any unknown code yields 0 instead of a string resource.
     */
    public static int getReactionStringId(int reaction) {
        switch (reaction) {
            case TYPE_LIKE:
                return R.string.news_reaction_like;
            case TYPE_CONCERN:
                return R.string.news_reaction_concern;
            case TYPE_HEE:
                return R.string.news_reaction_hee;
            case TYPE_WANT:
                return R.string.news_reaction_want;
            default:
                return 0;
        }
    }

    public boolean isLike() {
        return this.reaction_type == TYPE_LIKE;
    }

    public boolean isConcern() {
        return this.reaction_type == TYPE_CONCERN;
    }

    public boolean isHee() {
        return this.reaction_type == TYPE_HEE;
    }

    public boolean isWant() {
        return this.reaction_type == TYPE_WANT;
    }

    /**
     * Uses the article type copied from the NewsItem, not the reaction type.
     */
    public boolean isOfficial() {
        return this.type == NewsItem.TYPE_OFFICIAL_ACCOUNT_ARTICLE;
    }
}
