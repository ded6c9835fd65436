/*
 * Database row for a news category in table news_category, keyed by an integer id and holding a
 * display name, exposed through read-only getters.
 */
package jp.sydatro.android.model.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.model.ModelBase;

@DatabaseTable(tableName = "news_category")
public class NewsCategory extends ModelBase {
    private final static String TAG = NewsCategory.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    @DatabaseField(id = true)
    public Integer id;
    @DatabaseField
    public String name;

    public String getName() {
        return name;
    }

    public Integer getId() {
        return id;
    }
}
