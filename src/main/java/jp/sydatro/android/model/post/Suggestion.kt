/*
 * Persists dated suggestion cards in the suggestion table and builds the list shown among posts.
 * getSuggestions loads the rows active today, fetches their SuggestionMeta rows, lets the subclass
 * factories turn them into typed instances, and then numbers them through postIndex. Instances
 * report impression, tap and delete events through SuggestionTracker, and subclasses supply extra
 * key/value pairs via getTrackMetas.
 */
package jp.sydatro.android.model.post

import android.content.Context
import android.view.ViewGroup
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.sql.SQLException
import java.util.Calendar
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.tracker.SuggestionTracker
import jp.sydatro.android.view.living.PostContentBaseView

@DatabaseTable(tableName = "suggestion")
open class Suggestion() : Post() {

    @DatabaseField(id = true)
    var suggest_id: Int = 0

    @DatabaseField
    var suggest_type: Int = 0

    @DatabaseField
    var start_date: String? = null

    @DatabaseField
    var end_date: String? = null

    @DatabaseField
    var disabled: Int = 0

    var postIndex: Int = 0 // 結合して一覧表示させるため、統合したインデックスつける

    var meta: List<SuggestionMeta> = emptyList()

    /**
     * Copies only the five persisted columns, so postIndex and meta keep their defaults in the
     * copy.
     */
    constructor(suggestion: Suggestion) : this() {
        suggest_id = suggestion.suggest_id
        suggest_type = suggestion.suggest_type
        start_date = suggestion.start_date
        end_date = suggestion.end_date
        disabled = suggestion.disabled
    }

    fun isDisabled(): Boolean {
        return disabled == DISABLED
    }

    open fun disable() {
        // Marks the row disabled in storage by suggest_id. This object's own disabled field is not
        // changed here, so isDisabled() on it still returns the old value.
        ModelBase.update(Suggestion::class.java, "suggest_id" to suggest_id, "disabled" to 1)
        trackDelete()
    }

    /** モデルの紐づけ*/
    override fun getContentView(context: Context, container: ViewGroup?): PostContentBaseView? {
        return null
    }

    override fun create() {
        // The insert happens only when no row with this suggest_id exists, so repeated creates do
        // nothing. Each meta row gets this suggest_id stamped on it before it is created.
        if (ModelBase.loadById(Suggestion::class.java, suggest_id.toString()) == null) {
            super.create()
            meta.forEach {
                it.suggest_id = suggest_id
                it.create()
            }
        }
    }

    open fun trackImp() {
        SuggestionTracker.trackSuggestImp(suggest_id, suggest_type, getTrackMetas())
    }

    open fun trackDelete() {
        SuggestionTracker.trackSuggestDelete(suggest_id, suggest_type, getTrackMetas())
    }

    open fun trackTap() {
        SuggestionTracker.trackSuggestTap(suggest_id, suggest_type, getTrackMetas())
    }

    val APPFLYER_SUGGEST_TAP_EVENT = "suggest_tap"

    /**
     * Base suggestions send no extra pairs; subclasses override this to attach their own keys.
     */
    protected open fun getTrackMetas() : List<Pair<String, String>> { return emptyList() }


    companion object {

        const val DISABLED = 1

        @JvmStatic
        fun getSuggestions(): List<Suggestion> {
            return try {
                var suggestions: List<Suggestion>? = loadSuggestions()
                // An empty result is treated like null, so the elvis below returns an empty list
                // without querying meta.
                if (suggestions?.isEmpty() == true) suggestions = null
                suggestions?.let {
                    val ids = it.map { suggestion -> suggestion.suggest_id }
                    val mates = loadSuggestionMeta(ids)
                    indexed(convert(it, mates))
                } ?: emptyList<Suggestion>()
            } catch (e: SQLException) {
                ExceptionReport.log(e)
                emptyList()
            }
        }

        private fun loadSuggestions(): List<Suggestion> {
            // A row counts as active when start_date <= today <= end_date, compared against the
            // value Moment.stringFromCalendar produces for the current time.
            val today = Moment.stringFromCalendar(Calendar.getInstance())
            val dbHelper = createDBHelper()
            val suggestDao: Dao<Suggestion, Any> = dbHelper.getDao(Suggestion::class.java)
            val suggestBuilder = suggestDao.queryBuilder()
            val query = suggestBuilder.where()
                    .le("start_date", today)
                    .and().ge("end_date", today)
                    .prepare()
            return suggestDao.query(query)
        }

        private fun loadSuggestionMeta(suggestIds: List<Int>): List<SuggestionMeta> {
            val dbHelper = createDBHelper()
            val suggestMetaDao: Dao<SuggestionMeta, Any> = dbHelper.getDao(SuggestionMeta::class.java)
            val suggestMetaBuilder = suggestMetaDao.queryBuilder()
            // Fetches the meta for all loaded suggestions in one IN query instead of one query per
            // id.
            val query = suggestMetaBuilder.where()
                    .`in`("suggest_id", suggestIds)
                    .prepare()
            return suggestMetaDao.query(query)
        }

        // suggestionsからmetaの値を使用してcustom instance を生成
        // 最初に空でない結果になった種類のみを返す
        private fun convert(suggestions: List<Suggestion>, metaList: List<SuggestionMeta>): List<Suggestion> {
            val converted: MutableList<Suggestion> = ArrayList()
            // Birthday conversion runs first, and spot results are appended only if the birthday
            // list came back empty. For example, 2 birthday results and 3 spot results give just
            // the 2 birthday instances.
            return appendIfEmpty(appendIfEmpty(converted, SuggestionBirthday.createSuggestions(suggestions, metaList)), SuggestionSpot.createSuggestions(suggestions, metaList))
        }

        private fun appendIfEmpty(target: MutableList<Suggestion>, list: List<Suggestion>): MutableList<Suggestion> {
            // Items are appended only into an empty target; a non-empty target is returned
            // unchanged.
            if (target.isEmpty()) list.forEach { target.add(it) }
            return target
        }

        private fun indexed(suggestions: List<Suggestion>): List<Suggestion> {
            // Numbering follows list order, so the first converted suggestion gets postIndex 0.
            suggestions.forEachIndexed { index, suggestion -> suggestion.postIndex = index }
            return suggestions
        }

        fun filterDisabled(suggestions: List<Suggestion>): List<Suggestion> {
            return suggestions.filter { !it.isDisabled() }
        }

        fun filter(suggestions: List<Suggestion>, type: Int): List<Suggestion> {
            return suggestions.filter { it.suggest_type == type }
        }
    }
}
