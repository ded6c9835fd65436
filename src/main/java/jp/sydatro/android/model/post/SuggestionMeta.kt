/*
 * Maps one key/value attribute of a suggestion to a row of the suggestion_meta table, and create()
 * looks for an existing row first.
 */
package jp.sydatro.android.model.post

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import jp.sydatro.android.model.ModelBase

@DatabaseTable(tableName = "suggestion_meta")
class SuggestionMeta : ModelBase() {
  /**
   * 各suggestionを識別するためのID。
   */
  @DatabaseField
  var suggest_id: Int = 0

  /**
   * Attribute name; it must be assigned before create(), which reads it in the lookup.
   */
  @DatabaseField
  lateinit var key: String

  @DatabaseField
  lateinit var value: String

  override fun create() {
    // 同じsuggest_idとkeyの組は1件しか保存しない
    if (find(javaClass, listOf("suggest_id" to suggest_id, "key" to key)).isEmpty()) {
      super.create()
    }
  }
}
