/*
 * Turns generic suggestions and their key/value meta rows into spot suggestions that carry display
 * fields, a HomeAction and tracking pairs. createSuggestions narrows the list, and createSpot
 * builds or rejects each entry.
 */
package jp.sydatro.android.model.post

import android.content.Context
import android.view.ViewGroup

import jp.sydatro.android.util.HomeAction
import jp.sydatro.android.util.encodeUtf8
import jp.sydatro.android.view.living.PostContentBaseView
import jp.sydatro.android.view.living.SpotView

import kotlin.text.isBlank

class SuggestionSpot(
    suggestion: Suggestion,
    val imageUrl: String,
    val title: String,
    val text: String,
    val url: String,
    val action: HomeAction
) : Suggestion(suggestion) {
  /**
   * Returns a new SpotView on every call; container is not used.
   */
  override fun getContentView(context: Context, container: ViewGroup?): PostContentBaseView? = SpotView(context)

  /**
   * Text fields go through encodeUtf8, while the action values are sent as plain strings.
   */
  override fun getTrackMetas(): List<Pair<String, String>> = mutableListOf(
      KEY_IMAGE_URL to imageUrl.encodeUtf8(),
      KEY_TITLE to title.encodeUtf8(),
      KEY_TEXT to text.encodeUtf8(),
      KEY_URL to url.encodeUtf8(),
      KEY_ACTION to "${action.action}",
      KEY_TAB_TYPE to "${action.tabType}"
  )

  companion object {
    private const val TYPE_SPOT = 2

    private const val KEY_IMAGE_URL = "image_url"
    private const val KEY_TITLE = "title"
    private const val KEY_TEXT = "text"
    private const val KEY_URL = "url"
    private const val KEY_ACTION = "action"
    private const val KEY_TAB_TYPE = "tab_type"

    // Each suggestion sees only the meta rows with its own suggest_id, and mapNotNull drops any
    // suggestion for which createSpot returns null.
    fun createSuggestions(suggestions: List<Suggestion>, metaList: List<SuggestionMeta>): List<SuggestionSpot> {
      return filterDisabled(filter(suggestions, TYPE_SPOT)).mapNotNull {
        createSpot(it, metaList.filter(it.suggest_id))
      }
    }

    // Needs a non-blank image URL, title or text, otherwise it returns null; url may stay empty.
    private fun createSpot(suggestion: Suggestion, meta: List<SuggestionMeta>): SuggestionSpot? {
      val imgUrl = meta.valOrEmp(KEY_IMAGE_URL)
      val title = meta.valOrEmp(KEY_TITLE)
      val text = meta.valOrEmp(KEY_TEXT)
      if (imgUrl.isBlank() && title.isBlank() && text.isBlank()) {
        return null
      }

      return SuggestionSpot(
          suggestion,
          imgUrl,
          title,
          text,
          meta.valOrEmp(KEY_URL),
          HomeAction.create(meta.intValue(KEY_ACTION), meta.intValue(KEY_TAB_TYPE))
      )
    }
  }
}
