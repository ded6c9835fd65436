/*
 * Month bar entry carrying a date string, always reporting TYPE_MONTH_BAR.
 */
package jp.sydatro.android.struct

/** 複数選択で日付バーとして表示されるためのクラス。 **/
class SelectableMonth(val date: String) : SelectableItem() {
    override val type: Int get() = TYPE_MONTH_BAR
}
