/*
 * Groups birthday-type suggestions that share a birthday_type meta value into one
 * SuggestionBirthday holding several users. Each group is shown with BirthdayView and tracks each
 * held user separately. createSuggestions builds new instances or merges into existing ones, and
 * getInstance reads the user and type from meta.
 */
package jp.sydatro.android.model.post

import android.content.Context
import android.view.ViewGroup
import jp.sydatro.android.model.User
import jp.sydatro.android.util.tracker.SuggestionTracker
import jp.sydatro.android.view.living.BirthdayView
import jp.sydatro.android.view.living.PostContentBaseView

// 複数の　User を内包するため、統合して Post にする際に
// 必ずしもユーザーは一致していないが内容は一致している何かならまとめる
class SuggestionBirthday(suggestion: Suggestion, val users: MutableList<User>, val type: Int) : Suggestion(suggestion) {

    companion object {

        private const val TYPE_BIRTHDAY = 1

        private const val KEY_USER_ID = "birthday_user_id"
        private const val KEY_TYPE = "birthday_type"

        fun createSuggestions(suggestions: List<Suggestion>, metaList: List<SuggestionMeta>) : List<Suggestion>{
            val bSuggests = ArrayList<Suggestion>()
            Suggestion.filter(suggestions, TYPE_BIRTHDAY).forEach {
                val meta = metaList.filter(it.suggest_id)
                // Inside the lambda, it is an already built instance. A suggestion whose meta
                // lacks birthday_type never matches and always starts a new instance.
                val idx = bSuggests.indexOfFirst { val s = meta.value(KEY_TYPE); s != null && (it as SuggestionBirthday).type  == s.toInt() }
                if (idx < 0) {
                    bSuggests.add(getInstance(it, meta))
                } else {
                    val user = meta.value(KEY_USER_ID)?.let(User::load)
                    if (user != null) { (bSuggests[idx] as SuggestionBirthday).users.add(user) }
                }
            }
            // Disabled filtering runs after grouping, so a disabled first instance also removes
            // the users merged into it.
            return Suggestion.filterDisabled(bSuggests)
        }

        private fun getInstance(suggestion: Suggestion, meta: List<SuggestionMeta>): SuggestionBirthday {
            val users = meta.value(KEY_USER_ID)?.let(User::load)?.let { ArrayList(listOf(it)) } ?: ArrayList()
            // Missing type meta defaults to 0.
            val type = meta.value(KEY_TYPE)?.toInt() ?: 0
            return SuggestionBirthday(suggestion, users, type)
        }
    }

    /** モデルの紐づけ */
    override fun getContentView(context: Context, container: ViewGroup?): PostContentBaseView? {
        return BirthdayView(context)
    }

    /** タグ設定用の部分 */
    override fun trackImp() {
        // With two or more users, each one gets its own event carrying that user's id. With one
        // user or none, the base path sends getTrackMetas, which is the first user's pair or
        // nothing.
        if (users.size > 1) {
            users.forEach { SuggestionTracker.trackSuggestImp(suggest_id, suggest_type, createMeta(it.userId)) }
        } else {
            super.trackImp()
        }
    }

    override fun trackDelete() {
        if (users.size > 1) {
            users.forEach { SuggestionTracker.trackSuggestDelete(suggest_id, suggest_type, createMeta(it.userId)) }
        } else {
            super.trackDelete()
        }
    }

    override fun getTrackMetas(): List<Pair<String, String>> {
        return users.takeIf { it.isNotEmpty() }?.get(0)?.let {
            createMeta(it.userId)
        } ?: emptyList()
    }

    private fun createMeta(userId: String): List<Pair<String, String>> {
        return listOf(KEY_USER_ID to userId, KEY_TYPE to type.toString())
    }
}
