/*
 * Persists news tabs in the local ORMLite table "tab" and builds the tab lists that screens read.
 * The public saveTabs merges a fetched list with the stored rows: it empties the table, keeps
 * stored order for known tabs, appends unknown ones and places new event tabs near the front. It
 * then rewrites every row with its list index as tab_order. Readers split tabs into fixed ones
 * (Top, Feature, ordered by type) and sortable ones (OfficialAccount, Category, Event, ordered by
 * tab_order). SQL errors are logged, and readers then return an empty list.
 */
package jp.sydatro.android.model.news;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.util.WNCommonUtil;

import org.json.JSONObject;

/**
 * タブ
 */
@DatabaseTable(tableName = "tab")
public class Tab extends ModelBase {

    /** Type */
    public static enum Type {
        /**
         * These ids are what the type column stores and what every query and comparator matches
         * against, so existing rows depend on them staying the same.
         */
        Channel(0), Top(1), Feature(2), OfficialAccount(3), Category(4), Event(5);

        public int id;
        private Type(int id) {
            this.id = id;
        }
    }


    private static final long serialVersionUID = 1L;

    private static final String TAG = Tab.class.getSimpleName();

    private static final String NAME_OFFICIAL_CHANNEL = "公式チャンネル";

    public static final int DIRECT_TAB_ID = -1;
    public static final int SYDATRO_TAB_ID = 28;

    @DatabaseField
    public Integer tab_order;

    @DatabaseField
    public String name;

    /**
     * Primary key; equals compares only this id, so indexOf in saveTabs finds a stored tab by id
     * alone.
     */
    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public Integer type;

    public List<ItemOrder> item_ids;

    public Tab() {
    }

    public Tab(JSONObject jo) {
        super(jo);
    }

    /**
     * tab_order stays null here, so create() later gives this tab the order after the current
     * maximum.
     */
    public Tab(NewsCategory ac) {
        this.id = ac.id;
        this.name = ac.name;
        this.type = Type.Category.id;
    }

    /**
     * 設定したタブを登録する
     * 初回の場合はトップ、イベントタブを先頭に、２回目以降は既存タブの順序を維持し新しいイベントタブを２番目に挿入
     * @param tabList タブ一覧
     */
    public static void saveTabs(List<Tab> tabList) {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            List<Tab> dbTabList = getAll(tabDao);
            List<Tab> newTabList = new ArrayList<Tab>();
            List<Tab> additionTabList = new ArrayList<Tab>();

            // A non-empty table means tabs were saved before, so their order is merged rather than
            // rebuilt.
            if (dbTabList.size() > 0) {
                List<Tab> newEventTabList = TabUtil.getNewEventTab(dbTabList, tabList);
                List<Tab> newNormalTabList = TabUtil.getExcludeNewEventTab(dbTabList, tabList);
                // Every row is deleted, but dbTabList still holds the old rows in memory and is
                // used below to look up each tab's previous order.
                tabDao.delete(tabDao.deleteBuilder().prepare());

                for (Tab tab : newNormalTabList) {
                    int idx = dbTabList.indexOf(tab);
                    if (idx < 0) {
                        additionTabList.add(tab);
                    } else {
                        // The stored position is copied so the sort below restores the old order.
                        // For example, stored A=0, B=1 and incoming B, C give [B] here, with C
                        // appended, then E inserted to give [B, E, C].
                        tab.setOrder(dbTabList.get(idx).getOrder());
                        newTabList.add(tab);
                    }
                }
                Collections.sort(newTabList, new TabComparator());
                // Tabs that were not stored before go after the known ones, in the order they
                // arrived.
                newTabList.addAll(additionTabList);
                for (Tab eventTab : newEventTabList) {
                    // Each event tab is inserted at index 1, after the first tab. Several event
                    // tabs therefore end up in reverse order. While newTabList is still empty
                    // the tab goes to index 0.
                    newTabList.add(Math.min(1, newTabList.size()), eventTab);
                }

            } else {
                // On the first save the caller's own list is sorted in place, so the caller sees
                // it reordered.
                newTabList = tabList;
                Collections.sort(newTabList, new InitialTabComparator());
            }

            // Positions replace the orders copied above, so the saved orders are always 0..n-1.
            saveTabs(newTabList, tabDao);

        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * 並び替えたタブを登録する
     * @param tabList ソート済みのリスト
     */
    public static void saveOrderedTabs(List<Tab> tabList) {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            // Only sortable types are removed, so Top and Feature rows survive with their old
            // tab_order.
            deleteSortableTabs(tabDao);
            saveTabs(tabList, tabDao);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    private static void saveTabs(List<Tab> newTabList, Dao<Tab, Integer> tabDao) throws SQLException {
        for (int i = 0, c = newTabList.size(); i < c; i++) {
            Tab tab = newTabList.get(i);
            // Setting the order first keeps create() from querying the current maximum.
            tab.setOrder(i);
            tab.create(tabDao);
        }
    }

    /**
     * タブを削除する
     * @param id 削除するタブのID
     */
    public static void removeTab(int id) {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            removeTab(id, tabDao);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * Topページ表示用のタブを取得する
     */
    public static List<Tab> getTopTabs() {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            // The result is fixed tabs first, then sortable tabs by tab_order, then the in-memory
            // Channel tab last.
            List<Tab> topTabs = getFixedTab(tabDao);
            topTabs.addAll(getSortableTab(tabDao));
            topTabs.add(createOfficialChannelTab());
            return topTabs;
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
        // Reached only after a SQLException.
        return new ArrayList<Tab>();
    }

    /**
     * 設定用タブを取得する
     */
    public static List<Tab> getSettingTabs() {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            return getSortableTab(tabDao);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
        return new ArrayList<Tab>();
    }

    /**
     * 位置が固定のタブを取得する
     */
    public static List<Tab> getFixedTab() {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            return getFixedTab(tabDao);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
        return new ArrayList<Tab>();
    }

    /**
     * 公式アカウントのタブを取得する
     */
    public static List<Tab> getOfficialAccountTabs() {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            QueryBuilder<Tab, Integer> queryBuilder = tabDao.queryBuilder();
            // No orderBy is applied, so these rows come back in whatever order the database
            // returns.
            return tabDao.query(queryBuilder
                    .where().eq("type", Type.OfficialAccount.id).prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }

        return new ArrayList<Tab>();
    }

    private static List<Tab> getAll(Dao<Tab, Integer> tabDao) throws SQLException {
        return tabDao.query(tabDao.queryBuilder()
                .orderBy("tab_order", true).prepare());
    }

    private void create(Dao<Tab, Integer> tabDao) throws SQLException {
        // Only a tab without an order is placed after the current maximum.
        if (tab_order == null) setLastOrder(tabDao);
        tabDao.create(this);
    }

    private void setLastOrder(Dao<Tab, Integer> tabDao) throws SQLException {
        tab_order = getMaxOrder(tabDao) + 1;
    }

    private static int getMaxOrder(Dao<Tab, Integer> tabDao) throws SQLException {
        QueryBuilder<Tab, Integer> queryBuilder = tabDao.queryBuilder();
        GenericRawResults<String[]> result = tabDao.queryRaw(queryBuilder.selectRaw("MAX(tab_order)")
                .prepareStatementString());
        // Takes the first column of the first row, which is the MAX value as a string.
        String order = result.getFirstResult()[0];
        // The default -1 means that, when no maximum can be parsed, the new tab gets order 0.
        return WNCommonUtil.parseInt(order, -1);
    }

    private static void removeTab(int tabId, Dao<Tab, Integer> tabDao)
            throws SQLException {
        DeleteBuilder<Tab, Integer> deleteBuilder = tabDao.deleteBuilder();
        deleteBuilder.where().eq("id", tabId);
        deleteBuilder.delete();
    }

    private static void deleteSortableTabs(Dao<Tab, Integer> tabDao) throws SQLException {
        DeleteBuilder<Tab, Integer> deleteBuilder = tabDao.deleteBuilder();
        deleteBuilder.where().eq("type", Type.OfficialAccount.id)
                        .or().eq("type", Type.Category.id)
                        .or().eq("type", Type.Event.id);
        deleteBuilder.delete();
    }

    private static List<Tab> getFixedTab(Dao<Tab, Integer> tabDao) throws SQLException {
        // Ascending type puts Top (1) before Feature (2).
        return tabDao.query(tabDao.queryBuilder()
                .orderBy("type", true)
                .where()
                .eq("type", Type.Top.id)
                .or()
                .eq("type", Type.Feature.id)
                .prepare());
    }

    private static List<Tab> getSortableTab(Dao<Tab, Integer> tabDao) throws SQLException {
        QueryBuilder<Tab, Integer> queryBuilder = tabDao.queryBuilder().orderBy("tab_order", true);
        return tabDao.query(queryBuilder.where()
                .eq("type", Type.OfficialAccount.id)
                .or().eq("type", Type.Category.id)
                .or().eq("type", Type.Event.id)
                .prepare());
    }

    /**
     * Built in memory with id 0 and the Channel type; it is not read from the table.
     */
    private static Tab createOfficialChannelTab() {
        Tab officialTab = new Tab();
        officialTab.id = 0;
        officialTab.name = NAME_OFFICIAL_CHANNEL;
        officialTab.type = Type.Channel.id;
        return officialTab;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Unboxes tab_order, so it throws NullPointerException for a tab whose order was never set;
     * TabComparator relies on it.
     */
    public int getOrder() {
        return tab_order;
    }

    public List<ItemOrder> getItemOrders() {
        return item_ids;
    }

    public boolean isOfficial() {
        // Compares an unboxed Integer, so a null type throws NullPointerException.
        return type == Type.OfficialAccount.id;
    }

    public boolean isChannel() {
        return type == Type.Channel.id;
    }

    public void setOrder(int order) {
        tab_order = order;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Tab) {
            return ((Tab) obj).getId() == id;
        }
        return false;
    }

    @Override
    public void create() {
        try {
            Dao<Tab, Integer> tabDao = createDBHelper().getDao(Tab.class);
            // The order is assigned from MAX(tab_order) before the row is inserted.
            if (tab_order == null) setLastOrder(tabDao);
            create(tabDao);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    /**
     * Orders tabs by ascending tab_order; equal orders compare as 0.
     */
    private static class TabComparator implements Comparator<Tab> {
        @Override
        public int compare(Tab tab1, Tab tab2) {
            if (tab1.getOrder() > tab2.getOrder()) {
                return 1;
            } else if (tab1.getOrder() < tab2.getOrder()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * トップ、イベントを先頭とする
     */
    private static class InitialTabComparator implements Comparator<Tab> {
        /**
         * Top goes before everything, Event before everything else, and all other pairs compare as
         * equal. Because Collections.sort is stable, [Category, Event, Top] becomes [Top, Event,
         * Category], and the other tabs keep their incoming order.
         */
        @Override
        public int compare(Tab tab1, Tab tab2) {
            if (tab1.getType() == tab2.getType()) {
                return 0;
            } else if (tab1.getType() == Type.Top.id) {
                return -1;
            } else if (tab2.getType() == Type.Top.id) {
                return 1;
            } else if (tab1.getType() == Type.Event.id) {
                return -1;
            } else if (tab2.getType() == Type.Event.id) {
                return 1;
            }
            return 0;
        }
    }
}
