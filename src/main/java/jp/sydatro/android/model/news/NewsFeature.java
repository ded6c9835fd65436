/*
 * Database row for a news feature in table news_feature, keyed by a string id and holding a name.
 */
package jp.sydatro.android.model.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.model.ModelBase;

@DatabaseTable(tableName = "news_feature")
public class NewsFeature extends ModelBase {
    private final static String TAG = NewsFeature.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String name;
}
