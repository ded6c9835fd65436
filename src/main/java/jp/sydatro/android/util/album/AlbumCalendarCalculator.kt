/*
 * Computes tile size and offsets for a four-column grid from the display width and a divider
 * width. Both widths are read lazily, on first use.
 */
package jp.sydatro.android.util.album

import android.app.Activity

import jp.sydatro.android.util.WNCommonUtil

class AlbumCalendarCalculator(activity: Activity) {
    companion object {
        private const val COLUMN_SIZE = 4
    }

    private val displayWidth: Int by lazy {
        WNCommonUtil.getDisplayWidth(activity)
    }

    private val dividerSize: Int by lazy {
        WNCommonUtil.convertDpToPixel(activity, 8)
    }


    /** サイズ算出 */
    fun calcSize(): Int {
        // The four tiles share the width left after five dividers: width 1080 and divider 24 give
        // (1080 - 120) / 4 = 240, and integer division drops any remainder.
        return (displayWidth - dividerSize * (COLUMN_SIZE + 1)) / COLUMN_SIZE
    }

    /** 配置算出 基準位置補正 */
    fun calcBaseOffset(): Int {
        return dividerSize
    }

    /** 配置算出 右寄せ */
    fun calcRightOffset(position: Int): Int {
        return if (position % COLUMN_SIZE == COLUMN_SIZE - 1) dividerSize else 0
    }

    /** 配置算出 上寄せ */
    fun calcTopOffset(position: Int): Int {
        return if (position < COLUMN_SIZE) dividerSize * 2 else 0
    }
}
