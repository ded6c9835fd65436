/*
 * Represents an album month ordered by year, then month, and fills a sparse list into a continuous
 * run of months. getComplementedMonths steps from the earliest entry to the latest with next,
 * copying each month's photo flag from the input, then pads two months on each side.
 */
package jp.sydatro.android.struct

import java.io.Serializable
import java.util.Calendar
import jp.sydatro.android.util.addMonth
import jp.sydatro.android.util.month
import jp.sydatro.android.util.padZero
import jp.sydatro.android.util.year
import kotlin.collections.emptyList

/**
 * hasPhoto is mutable and is ignored by equals and hashCode; month is 1-based, since getCalendar
 * subtracts one.
 */
data class AlbumMonth(val year: Int, val month: Int, var hasPhoto: Boolean = false): Comparable<AlbumMonth>, Serializable {

    constructor(cal: Calendar, hasPhoto: Boolean = false): this(cal.year, cal.month, hasPhoto)

    override fun toString(): String {
        return year.toString() + month.padZero(2)
    }

    /**
     * Year decides first and month only breaks ties, so (2023, 12) sorts before (2024, 1).
     */
    override fun compareTo(other: AlbumMonth): Int {
        return when {
            this.year < other.year -> -1
            this.year > other.year -> 1
            this.month < other.month -> -1
            this.month > other.month -> 1
            else -> 0
        }
    }

    /**
     * A Calendar matches when its year and month agree, which lets next search the input list with
     * a Calendar.
     */
    override fun equals(other: Any?): Boolean {
        when (other) {
            is AlbumMonth -> return this.year == other.year && this.month == other.month
            is Calendar -> return this.year == other.get(Calendar.YEAR) && this.month == other.month
            else -> return false
        }
    }

    override fun hashCode(): Int {
        return 31 * year + month
    }

    /**
     * The day is pinned to 1 so that shifting by whole months never needs a day the target month
     * lacks.
     */
    private fun getCalendar(): Calendar {
        val cal = Calendar.getInstance()
        cal.set(year, month - 1, 1)
        return cal
    }

    /**
     * hasPhoto is true only when some entry of monthList is the same month and has a photo itself.
     */
    fun next(monthList: List<AlbumMonth>, amount: Int = 1): AlbumMonth {
        val cal = this.getCalendar()
        cal.addMonth(amount)

        val hasPhoto = monthList.any { (it.equals(cal) && it.hasPhoto) }
        return AlbumMonth(cal, hasPhoto)
    }

    fun equals(y: Int, m: Int) = year == y && month == m

    /**
     * Years run from 1700 to the year after the current one, which is read once when the companion
     * loads.
     */
    fun isValid() = MIN_YEAR <= year && MAX_YEAR >= year && MONTH_RANGE.contains(month)

    companion object {
        const val MIN_YEAR = 1700
        private val MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1
        private val MONTH_RANGE = (1..12)

        // An empty list yields only the current month before padding, while [2024-03, 2024-05]
        // yields 2024-01 through 2024-07, seven months.
        fun getComplementedMonths(monthList: List<AlbumMonth> = emptyList()): List<AlbumMonth> {
            val monthList_ = mutableListOf<AlbumMonth>()

            var month = monthList.minOrNull() ?: AlbumMonth(Calendar.getInstance())
            val max = monthList.maxOrNull() ?: AlbumMonth(Calendar.getInstance())

            while (month <= max) {
                monthList_.add(month)
                month = month.next(monthList)
            }

            // Pad the range with two empty months on each side
            addExtraMonths(monthList_)

            return monthList_.toList()
        }

        // Each earlier month is inserted at index 0, so the list stays ascending: min-1 goes in
        // first, then min-2 ahead of it.
        private fun addExtraMonths(monthList_: MutableList<AlbumMonth>) {
            monthList_.min()?.let { min ->
                val cal = min.getCalendar()
                repeat(2) {
                    cal.addMonth(-1)
                    monthList_.add(0, AlbumMonth(cal))
                }
            }

            monthList_.max()?.let { max ->
                val cal = max.getCalendar()
                repeat(2) {
                    cal.addMonth(1)
                    monthList_.add(AlbumMonth(cal))
                }
            }
        }
    }
}

/**
 * The list is new but holds the same instances, so setting hasPhoto also changes the receiver's
 * items.
 */
fun List<AlbumMonth>.sanitize(): List<AlbumMonth> {
    return this.toMutableList()
            .filter { it.isValid() }
            .apply { forEach { month -> month.hasPhoto = true } }
}

fun List<AlbumMonth>.toStringList(): List<String> = mutableListOf<String>().apply { this@toStringList.forEach { add(it.toString()) } }.toList()
