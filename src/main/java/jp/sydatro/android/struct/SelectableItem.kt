/*
 * Base for multi-select list entries that mix photos and month bars, told apart by type, each
 * tracking its own selection.
 */
package jp.sydatro.android.struct

/** 複数選択ができるアイテムの基底クラス。 **/
abstract class SelectableItem {
    /** 選択されているかどうか。 **/
    internal var selected = false
    /** アイテムの種類。 **/
    internal abstract val type: Int

    companion object {
        /** アイテムが写真だという表示。 **/
        const val TYPE_PHOTO = 0
        /** アイテムが日付だという表示。 */
        const val TYPE_MONTH_BAR = 1
    }
}
