/*
 * Stores one profile value of a temporary user as a row of tmp_user_id, key and val. TmpUser
 * writes one row per profile key through saveWithDao and reads them back by tmp_user_id.
 * saveWithDao acts as an upsert: it queries for the tmp_user_id and key pair, creates the row when
 * none matches, and otherwise updates only val on the matching rows. save wraps this with a DAO
 * and closes its helper afterwards.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;

@DatabaseTable(tableName = "tmp_user_profile")
public class TmpUserProfile extends ModelBase {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TmpUserProfile.class.getSimpleName();

    @DatabaseField(id = true)
    public String tmp_user_id;
    @DatabaseField
    public String key;
    @DatabaseField
    public String val;

    @Override
    public boolean save() {
        final DBHelper dbHelper = createDBHelper();
        Dao<TmpUserProfile, String> dao = getDao();
        // The save result passes through unchanged, so a logged SQL error shows up as false.
        boolean saved = saveWithDao(dao);
        dbHelper.close();
        return saved;
    }

    // tmp_user_idとkeyの組が無ければ作成し、あればvalを更新する
    @Override
    public <T extends ModelBase> boolean saveWithDao(Dao<T, String> dao) {
        try {
            List<T> results = dao.query(dao.queryBuilder().where().eq("tmp_user_id", tmp_user_id).and()
                .eq("key", key).prepare());
            if (results.size() == 0) {
                // The unchecked cast assumes the DAO passed in handles TmpUserProfile, as the DAOs
                // from save and TmpUser.saveProfile do.
                dao.create((T) this);
            } else {
                UpdateBuilder<T, String> updateBuilder = dao.updateBuilder();
                // Only val is rewritten; tmp_user_id and key already match, so they stay as they
                // are.
                updateBuilder.updateColumnValue("val", val);
                updateBuilder.where().eq("tmp_user_id", tmp_user_id).and().eq("key", key);
                updateBuilder.update();
            }
        } catch (SQLException e) {
            ExceptionReport.log(e);
            return false;
        }
        // SQL errors are logged and reported to the caller by returning false.
        return true;
    }
}
