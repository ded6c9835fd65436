/*
 * Records where each news item sits in a tab, one row per tab and item pair, with item_order
 * holding its position in that tab. Callers pass lists already in display order; saving numbers
 * each row by its list index and inserts it, and removeItems clears one tab's rows. NewsItem's raw
 * query later joins these rows to news_item to read each tab's items back in this saved order.
 */
package jp.sydatro.android.model.news;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.ModelBase;

@DatabaseTable(tableName = "item_order")
public class ItemOrder extends ModelBase {
    private final static String TAG = ItemOrder.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * tab_id and item_id form a unique pair, so inserting the same item twice for one tab fails
     * with an SQLException.
     */
    @DatabaseField(uniqueCombo = true)
    public Integer tab_id;
    @DatabaseField(uniqueCombo = true)
    public Integer item_id;
    @DatabaseField
    public Integer item_order;
    @DatabaseField
    public Integer type;

    /**
     * One DAO serves all tabs; an SQLException in any tab is logged and skips that tab's remaining
     * items and every tab after it.
     */
    public static void saveItemOrdersFromTabs(List<Tab> tabs) {
        try {
            Dao<ItemOrder, Integer> dao = ModelBase.createDBHelper().getDao(ItemOrder.class);
            for (Tab tab : tabs) {
                ItemOrder.saveItemOrders(tab.getItemOrders(), dao);
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    public static void saveItemOrders(List<ItemOrder> itemOrders) {
        try {
            Dao<ItemOrder, Integer> dao = ModelBase.createDBHelper().getDao(ItemOrder.class);
            saveItemOrders(itemOrders, dao);
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }
    /**
     * The list index becomes item_order, so items numbered 0, 1, 2 keep the caller's order; a
     * failed create throws out of the loop and leaves later items unsaved.
     */
    private static void saveItemOrders(List<ItemOrder> itemOrders, Dao<ItemOrder, Integer> dao) throws SQLException {
        int c = itemOrders.size();
        ItemOrder itemOrder;
        for (int i = 0; i < c; i++) {
            itemOrder = itemOrders.get(i);
            itemOrder.setOrder(i);
            dao.create(itemOrder);
        }
    }

    /**
     * Deletes every order row whose tab_id matches, leaving other tabs untouched; news_item rows
     * are not deleted.
     */
    public static void removeItems(int tabId) {
        try {
            Dao<ItemOrder, Integer> dao = ModelBase.createDBHelper().getDao(ItemOrder.class);
            DeleteBuilder<ItemOrder, Integer> delBuilder = dao.deleteBuilder();
            Where<ItemOrder, Integer> where = delBuilder.where();
            where.eq("tab_id", tabId);
            delBuilder.delete();
        } catch (SQLException e) {
            ExceptionReport.log(e);
        }
    }

    private void setOrder(int order) {
        this.item_order = order;
    }
}
