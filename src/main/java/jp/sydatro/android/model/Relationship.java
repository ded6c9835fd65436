/*
 * Reads relationship rows (id, name, sort order) from the relationship table and maps them to
 * display values. findAll loads the ordered list, getId searches such a list by name, and getName
 * looks up a single row by id. getIcon turns an id into a drawable resource id using the shared
 * context. Each lookup opens its own helper and closes it when done.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;

@DatabaseTable(tableName = "relationship")
public class Relationship extends ModelBase {
    private static final long serialVersionUID = 1L;
    private static final String TAG = Relationship.class.getSimpleName();

    @DatabaseField(id = true)
    public String relationship_id;

    @DatabaseField
    public String name;

    /**
     * sort_order is a String, so ordering on it is lexical.
     */
    @DatabaseField
    public String sort_order;

    public Relationship() {
    }

    public Relationship(Relationship model) {
        super(model);
    }

    /**
     * Returns null if the query fails.
     */
    public static List<Relationship> findAll() {

        List<Relationship> results = null;
        DBHelper helper = createDBHelper();
        try {
            Dao<Relationship, String> dao = helper.getDao(Relationship.class);
            results = dao.query(dao.queryBuilder().orderBy("sort_order", true).prepare());
        } catch (SQLException e) {
            ExceptionReport.log(e);
        } finally {
            helper.close();
        }

        return results;
    }

    /**
     * "---" is returned for a null id, an id with no row, and a database error. An empty string
     * stays only if the row's name is null.
     */
    public static String getName(String relationshipId) {

        if (relationshipId == null) {
            return "---";
        }

        String relationshipName = "";
        DBHelper helper = createDBHelper();

        try {
            Dao<Relationship, String> dao = helper.getDao(Relationship.class);
            Relationship result = dao.queryForId(relationshipId);
            if (result == null) {
                return "---";
            } else {
                relationshipName = result.name;
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
            relationshipName = "---";
        } finally {
            helper.close();
        }
        return relationshipName;
    }

    /**
     * Linear search over a list in memory, usually from findAll. name must not be null, since
     * equals is called on it. If no entry matches, the result is "".
     */
    public static String getId(List<Relationship> mRelationships, String name) {
        String relationship_id = "";
        for (Relationship rel : mRelationships) {
            if (name.equals(rel.name)) {
                relationship_id = rel.relationship_id;
                break;
            }
        }
        return relationship_id;
    }

    /**
     * A null or empty id falls back to icon_relationship0. getIdentifier returns 0 when no
     * drawable has the built name.
     */
    public static int getIcon(String relationshipId) {

        if (relationshipId == null || relationshipId.equals("")) {
            relationshipId = "0";
        }

        return mContext.getResources().getIdentifier("icon_relationship" + relationshipId, "drawable", mContext.getPackageName());
    }

}
