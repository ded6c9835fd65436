/*
 * Reads tutorial progress rows from the tutorial_history table through ORMLite, keyed by id and
 * user id. Both lookups open a fresh DB helper, fill the shared companion dao on first use, and
 * close the helper in finally. An SQLException is reported through ExceptionReport and turned into
 * a null result.
 */
package jp.sydatro.android.model

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.sql.SQLException
import jp.sydatro.android.lib.ExceptionReport

@DatabaseTable(tableName = "tutorial_history")
class TutorialHistory : ModelBase() {

    @DatabaseField
    var id: String? = null

    @DatabaseField
    var version: Int = UNDEFINED_VERSION

    @DatabaseField
    var index: Int = UNDEFINED_INDEX

    @DatabaseField(columnName = "user_id")
    var userId: String = ""

    companion object {
        /**
         * -1 is the sentinel for "no filter" in get, so passing -1 explicitly for version or index
         * behaves the same as omitting the argument.
         */
        private const val UNDEFINED_VERSION = -1
        private const val UNDEFINED_INDEX = -1

        var dao: Dao<TutorialHistory, String>? = null

        fun get(id: String, version: Int = UNDEFINED_VERSION, index: Int = UNDEFINED_INDEX, userId: String): List<TutorialHistory>? {
            val dbHelper = createDBHelper()
            return try {
                if (dao == null) dao = dbHelper.getDao(TutorialHistory::class.java)
                val dao = dao ?: return null
                val builder = dao.queryBuilder().where().eq("id", id).and().eq("user_id", userId)
                // The optional constraints are added only when the caller supplied a real value,
                // so get(id, userId = u) returns every version and index stored for that tutorial
                // and user.
                if (version != UNDEFINED_VERSION) {
                    builder.and().eq("version", version)
                }

                if (index != UNDEFINED_INDEX) {
                    builder.and().eq("index", index)
                }

                dao.query(builder.prepare())
            } catch (e: SQLException) {
                ExceptionReport.log(e)
                null
            } finally {
                dbHelper.close()
            }
        }

        fun getMaxIndex(id: String, version: Int, userId: String): TutorialHistory? {
            val dbHelper = createDBHelper()
            return try {
                if (dao == null) dao = dbHelper.getDao(TutorialHistory::class.java)
                val dao = dao ?: return null
                // Sorting descending by index with limit 1 yields the highest index: for stored
                // indices 0, 1 and 2, the row with index 2 comes back.
                val builder = dao.queryBuilder().orderBy("index", false)
                        .limit(1L)
                        .where()
                        .eq("id", id)
                        .and().eq("version", version)
                        .and().eq("user_id", userId)
                val resultList = dao.query(builder.prepare())
                // When no row matches, the result is null rather than an empty list.
                return if (resultList.size == 0) null else resultList.first()
            } catch (e: SQLException) {
                ExceptionReport.log(e)
                null
            } finally {
                dbHelper.close()
            }
        }
    }
}
