/*
 * Helpers that read a flat item list in which photos are grouped under month bars.
 */
@file:JvmName("SelectableMonthKt")

package jp.sydatro.android.struct

/** アイテムを日付として取得。 **/
fun List<SelectableItem>.getMonth(position: Int) = get(position) as? SelectableMonth

/** 日付を見つけたら、その次までのアイテムを取得。 **/
fun List<SelectableItem>.getPhotoByMonth(position: Int): List<SelectablePhoto> {

    return subList(position + 1, size).run {
        // Scans forward from the month at position, so [M, P, P, M, P] at position 0 gives the two
        // photos before the next month.
        val index = indexOfFirst { it is SelectableMonth }
        val nextMonth = if (index != -1) index else size
        // Every item between months is cast to SelectablePhoto, so any other subtype there throws
        // ClassCastException.
        subList(0, nextMonth).map { it as SelectablePhoto }
    }
}
