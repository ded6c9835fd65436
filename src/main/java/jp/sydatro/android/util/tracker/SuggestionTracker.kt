/*
 * Records suggestion impression, delete and tap events: each public function builds an
 * EventTracker named from Name and hands it to track, which adds parameters and sends it.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.util.puree.tracker.EventTracker

object SuggestionTracker {

    fun trackSuggestImp(id: Int, type: Int, metas: List<Pair<String, String>>) = track(EventTracker(Name.SUGGEST_IMP), id, type, metas)

    fun trackSuggestDelete(id: Int, type: Int, metas: List<Pair<String, String>>) = track(EventTracker(Name.SUGGEST_DELETE), id, type, metas)

    fun trackSuggestTap(id: Int, type: Int, metas: List<Pair<String, String>>) = track(EventTracker(Name.SUGGEST_TAP), id, type, metas)

    private fun track(eventTracker: EventTracker, id: Int, type: Int, metas: List<Pair<String, String>>) {
        eventTracker.addParam(Key.SUGGEST_ID, id).addParam(Key.SUGGEST_TYPE, type).apply {
            // Meta pairs follow suggest_id and suggest_type in list order, first as key, second as
            // value; an empty list adds nothing.
            metas.forEach {
                addParam(it.first, it.second)
            }
        }.track()
    }

    object Name {
        const val SUGGEST_IMP = "suggestImp"
        const val SUGGEST_DELETE = "suggestDelete"
        const val SUGGEST_TAP = "suggestTap"
    }

    object Key {
        const val SUGGEST_ID = "suggest_id"
        const val SUGGEST_TYPE = "suggest_type"
    }

}
