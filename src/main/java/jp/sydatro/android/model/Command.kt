/*
 * Holds commands sent by the backend as rows of the ORMLite table "command" and converts network
 * data into such rows. Type and parameter are stored as raw strings and parsed lazily. Only pop
 * commands get a ViewParameter, read from the JSON keys event_name and term. getPopUpCommand picks
 * the unexpired pop command with the lowest sort. ViewParameter.canFire uses a shared-preferences
 * timestamp to decide whether a pop may be shown again.
 */
package jp.sydatro.android.model

import android.content.Context

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.table.DatabaseTable

import java.sql.SQLException
import java.util.Date

import jp.sydatro.android.database.DBHelper
import jp.sydatro.android.fcm.CommendNetworkData
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.WNSharedPreferences

import org.json.JSONObject

/**
 * バックエンドから送信されるコマンドのモデル
 */
@DatabaseTable(tableName = "command")
public class Command : ModelBase() {

    /**
     * Primary key; from() never sets it, so converted commands keep null until assigned.
     */
    @DatabaseField(id = true)
    public var id : Int? = null

    enum class Type(val key: String) {
        Pop("pop"),
        Other("");

        companion object{
            /**
             * Any key other than "pop", including the empty default, maps to Other.
             */
            fun from(key:String):Type{
                if (key == Pop.key) return Pop
                return  Other
            }
        }
    }

    @DatabaseField(columnName = "type")
    public var typeStr : String = ""

    /**
     * Computed once on first access, so changing typeStr afterwards does not change type.
     */
    public val type:Type by lazy { return@lazy Type.from(typeStr) }

    @DatabaseField
    public var sort : Int = -1

    @DatabaseField(columnName = "end_date")
    public var endDate : Date = Date()

    @DatabaseField(columnName = "parameter")
    public var parameterStr : String = "{}"

    /**
     * Also cached after first access. For Pop, a missing event_name or term makes getString or
     * getInt throw JSONException, and the default "{}" has neither key.
     */
    public val parameter:Parameter by lazy {
        when(type){
            Type.Pop -> {
                val json = JSONObject(parameterStr)
                val eventName = json.getString("event_name")
                val term = json.getInt("term")
                return@lazy Parameter.ViewParameter(eventName,term)
            }
            else ->  { return@lazy Parameter.Empty }
        }
    }

    sealed class Parameter {
        public object Empty : Parameter()
        public data class ViewParameter (
                @Expose @SerializedName("event_name") val eventName: String,
                @Expose val term: Int
        ) : Parameter() {
            // 前回の表示から term 時間以上経っていれば表示できる
            public fun canFire(context: Context?): Boolean {
                // A null context always gives false.
                context?.let {
                    val lastShow = WNSharedPreferences.getString(context, "lastCustomPopupShowDate", "")
                    // With no stored show date, the pop may be shown.
                    if (lastShow.isEmpty()) return true
                    val lastShowDate = Moment.dateFromString(lastShow)
                    val diffHour = Moment.differenceHour(Date(), lastShowDate)

                    // With term 24, a differenceHour result of 30 gives true and a result of 10
                    // gives false.
                    return term <= diffHour
                } ?: return false
            }
            companion object {
                public fun setLastPopShownTime(context: Context) {
                    // Stores the current time under the key canFire reads, so the term interval is
                    // measured from this call.
                    WNSharedPreferences.putString(context, "lastCustomPopupShowDate", Moment.stringFromDate(Date()))
                }
            }
        }

        /**
         * Gson serializes the runtime subclass; the SerializedName on eventName yields the
         * "event_name" key that parameter parsing reads back.
         */
        fun toJsonString(): String = Gson().toJson(this)
    }

    companion object {

        public fun from(networkData: List<CommendNetworkData.View>): List<Command> {
            return networkData.map {
                val command = Command()
                command.typeStr = it.type
                command.sort = it.sort
                // lifetime is passed to Moment.nDaysLater to compute the expiry stored in
                // end_date.
                command.endDate = Moment.nDaysLater(it.lifetime)

                // A null parameter stores "{}", the same as the column default.
                command.parameterStr = it.parameter?.toJsonString() ?: "{}"
                return@map command
            }
        }

        @Throws(SQLException::class)
        public fun getPopUpCommand(): Command? {
            val databaseHelper: DBHelper = createDBHelper()
            val dao: Dao<Command, Int> = databaseHelper.getDao(Command::class.java)

            val queryBuilder: QueryBuilder<Command, Int> = dao.queryBuilder()
            // Keeps only rows whose end_date is now or later and whose type column equals "pop".
            queryBuilder.where().ge("end_date", Date()).and().eq("type", Type.Pop.key)
            // Ascending sort order makes the first row the one with the smallest sort value.
            val commands : List<Command> = queryBuilder.orderBy("sort", true).query()

            if(commands.isEmpty()){
                return null;
            } else {
                return commands.first()
            }
        }
    }
}
