/*
 * Works out the pixel size of each cell in a three-column photo grid, and the padding around each
 * cell from its position. The display width and the dp-based divider and margin values are read
 * once, on first use.
 */
package jp.sydatro.android.util.album

import android.app.Activity
import jp.sydatro.android.util.WNCommonUtil

class PhotoGridCalculator(activity: Activity) {
    companion object {
        private const val COLUMN_SIZE = 3
    }

    private val dividerSize: Int by lazy { WNCommonUtil.convertDpToPixel(activity, 8) }

    private val dialogMarginSum: Int by lazy { WNCommonUtil.convertDpToPixel(activity, 32) }

    private val displayWidth: Int by lazy { WNCommonUtil.getDisplayWidth(activity) }

    /**
     * Width left after the dialog margins and six divider widths, split over three columns; for
     * example, width 1080, margins 96 and divider 24 give (1080 - 96 - 144) / 3 = 280.
     */
    fun calcSize(): Int =
        (displayWidth - dialogMarginSum - 3 * dividerSize * 2) / COLUMN_SIZE

    /**
     * Column 0 gets a double divider, column 1 a single divider and column 2 none.
     */
    fun calcLeftOffset(position: Int): Int =
        when (position % COLUMN_SIZE) {
            0 -> dividerSize * 2
            1 -> dividerSize
            else -> 0
        }

    fun calcRightOffset(position: Int): Int =
        if (position % COLUMN_SIZE == COLUMN_SIZE - 1) dividerSize * 2 else 0

    fun calcTopOffset(position: Int): Int =
        if (position < COLUMN_SIZE) dividerSize else 0

    fun calcBottomOffset(): Int =
        dividerSize
}
