/*
 * Models one news entry, either an article or an ad, as told by its type code, and stores it in
 * table news_item. Items are built from a JSON list of key and value entries, from a Parcel, or
 * from a saved reaction. addItems stores new items while skipping any id and type pair already
 * stored. getNewsItems joins item_order to news_item and groups the rows by tab in saved order.
 * Parcelable support lets an item be passed between Android components, with writeToParcel and the
 * Parcel constructor keeping the same field order.
 */
package jp.sydatro.android.model.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "news_item")
public class NewsItem extends ModelBase implements Parcelable {
    private static final String TAG = NewsItem.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * Marks an item that was never filled; isInvalid tests for it, and getItem returns such an
     * item when nothing matches.
     */
    private static final int INVALID_ID = -1;
    public static final int TYPE_MEDIA_ARTICLE = 1;
    public static final int TYPE_OFFICIAL_ACCOUNT_ARTICLE = 2;
    /**
     * Types below 3 count as articles in isArticle; it shares its value with TYPE_DIRECT_LINK_AD,
     * the first ad type.
     */
    public static final int BOUNDARY_BETWEEN_ARTICLE_AND_AD = 3;
    public static final int TYPE_DIRECT_LINK_AD = 3;
    public static final int TYPE_TIEUP_AD = 4;
    public static final int TYPE_PURE_AD = 5;
    public static final int TYPE_APP_VADOR = 6;
    public static final int TYPE_AD_GENERATION = 7;
    @DatabaseField
    public Integer id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String display_name;
    @DatabaseField
    public String published;
    @DatabaseField
    public Integer type;
    @DatabaseField
    public String thumbnail_url;
    @DatabaseField
    public String large_thumbnail_url;
    @DatabaseField
    public String inapp_url;
    @DatabaseField
    public String external_url;
    @DatabaseField
    public Integer is_pr_ad; // PR flag; not consulted for ADGeneration items
    /**
     * Not a database column and not written to the Parcel, so it holds 0 after loading from
     * either.
     */
    public int externalAdId;

    public NewsItem() {
        this.id = INVALID_ID;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; is_pr_ad uses readValue so a
     * null flag survives the round trip.
     */
    public NewsItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.display_name = in.readString();
        this.published = in.readString();
        this.type = in.readInt();
        this.thumbnail_url = in.readString();
        this.large_thumbnail_url = in.readString();
        this.inapp_url = in.readString();
        this.external_url = in.readString();
        this.is_pr_ad = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * published, large_thumbnail_url and is_pr_ad stay null because the reaction row does not hold
     * them.
     */
    public NewsItem(ReactedNewsArticle reactedNewsArticle) {
        id = reactedNewsArticle.getId();
        title = reactedNewsArticle.getTitle();
        display_name = reactedNewsArticle.getDisplayName();
        type = reactedNewsArticle.getType();
        thumbnail_url = reactedNewsArticle.getThumbnailUrl();
        inapp_url = reactedNewsArticle.getInappUrl();
        external_url = reactedNewsArticle.getExternalUrl();
    }

    public static NewsItem createFromMetasJson(JSONArray jsonMetas) {
        NewsItem item = new NewsItem();
        item.setMetasJson(jsonMetas);
        return item;
    }

    /**
     * Keys other than the seven handled ones are ignored; an item without an article_id entry
     * keeps the invalid id.
     */
    private void setMetasJson(JSONArray jsonMetas) {
        JSONObject jsonMeta;
        String key;
        try {
            for (int i = 0, c = jsonMetas.length(); i < c; i++) {
                jsonMeta = jsonMetas.getJSONObject(i);
                // A JSONException, such as a missing key or a non-numeric value for an integer
                // field, is logged and stops the loop; fields already set stay set.
                key = jsonMeta.getString("key");
                if ("article_id".equals(key)) {
                    this.id = jsonMeta.getInt("value");
                } else if ("title".equals(key)) {
                    this.title = jsonMeta.getString("value");
                } else if ("display_name".equals(key)) {
                    this.display_name = jsonMeta.getString("value");
                } else if ("article_type".equals(key)) {
                    this.type = jsonMeta.getInt("value");
                } else if ("thumbnail_url".equals(key)) {
                    this.thumbnail_url = jsonMeta.getString("value");
                } else if ("inapp_url".equals(key)) {
                    this.inapp_url = jsonMeta.getString("value");
                } else if ("external_url".equals(key)) {
                    this.external_url = jsonMeta.getString("value");
                }
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * Loads all stored items once, then compares each new item by linear search, so the cost grows
     * with stored times new items.
     */
    public static void addItems(List<NewsItem> items) {
        try {
            Dao<NewsItem, Integer> dao = ModelBase.createDBHelper().getDao(NewsItem.class);
            List<NewsItem> existed = getExistedItems(dao);
            for (NewsItem item : items) {
                // existed is not updated inside the loop, so two equal id and type pairs within
                // items are both created.
                if (!contains(existed, item.getId(), item.getType())) {
                    dao.create(item);
                }
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * An item matches only when both id and type are equal, since one id can appear under
     * different types.
     */
    private static boolean contains(List<NewsItem> existed, int id, int type) {
        for (NewsItem item : existed) {
            if (id == item.getId() && type == item.getType()) {
                return true; // has this item
            }
        }
        return false;
    }

    /**
     * Returns every stored item, sorted by id descending; the order does not affect the contains
     * check.
     */
    private static List<NewsItem> getExistedItems(Dao<NewsItem, Integer> dao) throws SQLException {
        QueryBuilder<NewsItem, Integer> builder = dao.queryBuilder();
        builder.orderBy("id", false);
        return dao.query(builder.prepare());
    }

    /**
     * Returns a map from tab id to its items in item_order order; on an SQL or reflection error
     * the tabs read so far are kept and returned.
     */
    public static SparseArray<ArrayList<NewsItem>> getNewsItems() {
        SparseArray<ArrayList<NewsItem>> result = new SparseArray<ArrayList<NewsItem>>();
        try {
            GenericRawResults<Object[]> rawResults = getRawNewsItems();
            NewsItem item;
            String[] colName = rawResults.getColumnNames();
            Field[] fields;
            int l, c;
            int tabId;
            Field field;
            for (Object[] resultArray : rawResults) {
                item = new NewsItem();
                // Column 0 is io.tab_id, which matches no field, so it is read here only for
                // grouping.
                tabId = (Integer) resultArray[0];
                // getFields also returns the public static constants and CREATOR; their names
                // match no column, so they are skipped.
                fields = item.getClass().getFields();
                for (Field publicField : fields) {
                    field = publicField;
                    // copy the column whose name matches the field
                    for (l = 0, c = colName.length; l < c; l++) {
                        if (field.getName().equals(colName[l])) {
                            // With the left join, an order row with no matching news_item gives
                            // null columns, so fields such as id become null rather than
                            // INVALID_ID.
                            field.set(item, resultArray[l]);
                            break;
                        }
                    }
                }
                // Rows arrive sorted by tab, so each list grows in item_order order.
                addItemList(result, tabId, item);
            }
        } catch (SQLException | IllegalAccessException e) {
            ExceptionReport.log(e);
        }
        return result;
    }

    private static void addItemList(SparseArray<ArrayList<NewsItem>> result, int tabId, NewsItem item) {
        if (result.indexOfKey(tabId) < 0) {
            ArrayList<NewsItem> list = new ArrayList<NewsItem>();
            list.add(item);
            result.put(tabId, list);
        } else {
            result.get(tabId).add(item);
        }
    }

    private static GenericRawResults<Object[]> getRawNewsItems() throws SQLException {
        Dao<NewsItem, Integer> dao = ModelBase.createDBHelper().getDao(NewsItem.class);
        // Joining on both id and type keeps an article and an ad that share an id apart; type is
        // taken from the order row.
        String rawQuery = "select io.tab_id, ni.id, ni.title, ni.display_name, ni.published, io.type, ni.thumbnail_url, ni.large_thumbnail_url, ni.inapp_url, ni.external_url, ni.is_pr_ad "
                + " from item_order io "
                + "left join news_item ni on ni.id = io.item_id and ni.type = io.type "
                + "ORDER BY "
                + " io.tab_id, io.item_order;";
        // One data type per selected column, in the same order; changing the select list means
        // changing this array too.
        DataType[] dataTypes = {DataType.INTEGER, DataType.INTEGER, DataType.STRING, DataType.STRING,
                DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.STRING, DataType.STRING,
                DataType.STRING, DataType.INTEGER};
        return dao.queryRaw(rawQuery, dataTypes);
    }

    /**
     * Returns the first row with this id and type, or an empty item whose isInvalid() is true when
     * nothing matches or the query fails.
     */
    public static NewsItem getItem(int id, int type) {
        try {
            Dao<NewsItem, Integer> dao = ModelBase.createDBHelper().getDao(NewsItem.class);
            QueryBuilder<NewsItem, Integer> builder = dao.queryBuilder();
            List<NewsItem> result = dao.query(builder.where().eq("id", id).and().eq("type", type)
                    .prepare());
            if (result != null && result.size() > 0) {
                return result.get(0);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
        return new NewsItem();
    }

    /*
     * Getters
     */
    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPublished() {
        return this.published;
    }

    public String getDisplayName() {
        return this.display_name;
    }

    public int getType() {
        return this.type;
    }

    public String getThumbnailUrl() {
        return this.thumbnail_url;
    }

    public String getLargeThumbnailUrl() {
        return this.large_thumbnail_url;
    }

    public String getInappUrl() {
        return this.inapp_url;
    }

    public String getExternalUrl() {
        return this.external_url;
    }

    /*
     * State
     */
    public boolean isArticle() {
        // With the constants above, types 1 and 2 are articles and types 3 to 7 are ads.
        return this.type < BOUNDARY_BETWEEN_ARTICLE_AND_AD;
    }

    public boolean isMedia() {
        return this.type == TYPE_MEDIA_ARTICLE;
    }

    public boolean isOfficial() {
        return this.type == TYPE_OFFICIAL_ACCOUNT_ARTICLE;
    }

    public boolean isDirectLinkAd() {
        return this.type == TYPE_DIRECT_LINK_AD;
    }

    public boolean isTieupAd() {
        return this.type == TYPE_TIEUP_AD;
    }

    public boolean isPureAd() {
        return this.type == TYPE_PURE_AD;
    }

    public boolean isNordeLinAd() {
        return this.type == TYPE_APP_VADOR;
    }

    public boolean isADGenerationAd() {
        return this.type == TYPE_AD_GENERATION;
    }

    public boolean isPrItem() {
        if (isADGenerationAd()) {
            // ADGenerationは常にPR対象
            return true;
        }
        if (null == this.is_pr_ad) {
            // null値はPR対象ではない
            return false;
        }
        if (this.is_pr_ad == 1) {
            // is_pr_adが1ならPR対象
            return true;
        }

        return false;
    }

    /**
     * True for items from the no-argument constructor that no id was later assigned to, such as
     * getItem's miss result.
     */
    public boolean isInvalid() {
        return this.id == INVALID_ID;
    }

    /*
     * Parcelable Creator
     */
    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.display_name);
        parcel.writeString(this.published);
        parcel.writeInt(this.type);
        parcel.writeString(this.thumbnail_url);
        parcel.writeString(this.large_thumbnail_url);
        parcel.writeString(this.inapp_url);
        parcel.writeString(this.external_url);
        // writeValue accepts null, unlike writeInt, so an unset PR flag is kept.
        parcel.writeValue(this.is_pr_ad);
    }
}
