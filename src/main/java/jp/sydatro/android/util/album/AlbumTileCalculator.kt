/*
 * Works out the pixel size and offsets of each album grid tile from its position, using a layout
 * that repeats every 15 positions. Index 0 of each cycle is a full-width square. Index 4 is a
 * two-thirds square and index 5 is a tall one-third tile beside it. Index 6 is hidden at zero
 * size. Indices 10 and 11 are halves, and the other indices are one-third squares. Widths come
 * from the screen width minus 2 dp dividers, so each row fills the screen exactly.
 */
package jp.sydatro.android.util.album

import android.app.Activity
import jp.sydatro.android.util.WNCommonUtil

class AlbumTileCalculator(activity: Activity) {

    private val displayWidth by lazy {
        WNCommonUtil.getDisplayWidth(activity)
    }

    private val dividerSize by lazy {
        WNCommonUtil.convertDpToPixel(activity, 2)
    }

    /**
     * Returns width and height. For example, with displayWidth 1080 and a divider of 6 px, index 1
     * gives (1080-12)/3 = 356 square, index 4 gives 356*2+6 = 718 square, and index 5 gives 356
     * wide and 718 high.
     */
    fun calcTileSizes(position: Int): Pair<Int, Int> {
        return when (getCycleIndex(position)) {
            1, 2, 3 -> calcSizes(1, 3)
            4 -> calcSizes(2, 3)
            5 -> calcSizes(1, 3, true)
            INVISIBLE_INDEX -> Pair(0, 0)
            7, 8, 9 -> calcSizes(1, 3)
            10, 11 -> calcSizes(1, 2)
            12, 13, 14 -> calcSizes(1, 3)
            else -> calcSizes(1)
        }
    }

    fun isVertical(position: Int): Boolean {
        return getCycleIndex(position) == VERTICAL_INDEX
    }

    fun calcLeftOffset(position: Int): Int {
        return when (getCycleIndex(position)) {
            // These indices are not at the left edge of their row, so they take a divider gap on
            // their left.
            2, 3, 5, 11, 8, 9, 13, 14 -> dividerSize
            else -> 0
        }
    }

    fun calcTopOffset(position: Int): Int {
        // The first tile sits at the top, and the hidden index-6 tile takes no space, so neither
        // gets a top gap.
        return if (position == 0 || isInvisible(position)) {
            0
        } else {
            dividerSize
        }
    }

    private fun isInvisible(position: Int) = getCycleIndex(position) == INVISIBLE_INDEX

    private fun getCycleIndex(position: Int) = position % CYCLE_LENGTH

    private fun calcSizes(nominator: Int, denominator: Int = 1, isVerticallyLong: Boolean = false): Pair<Int, Int> {
        return Pair(
                calcWidth(nominator, denominator),
                calcHeight(nominator, denominator, isVerticallyLong)
        )
    }

    private fun calcWidth(nominator: Int, denominator: Int): Int {
        return calcBaseSize(denominator) * nominator + dividerSize * (nominator - 1)
    }

    private fun calcHeight(nominator: Int, denominator: Int, isVerticallyLong: Boolean) = calcWidth((if (isVerticallyLong) 2 else 1) * nominator, denominator)

    private fun calcBaseSize(denominator: Int) =
            (displayWidth - dividerSize * (denominator - 1)) / denominator

    companion object {

        private const val CYCLE_LENGTH = 15

        private const val VERTICAL_INDEX = 5

        private const val INVISIBLE_INDEX = 6
    }
}
