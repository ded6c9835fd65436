/*
 * Keeps the list of album months in memory and mirrors it as JSON in the app preferences. get
 * serves the cached list and restores it from preferences on first use, and save replaces both
 * copies. The request and previous-month lookups look only at months with photos, in stored order.
 */
package jp.sydatro.android.util.album

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import jp.sydatro.android.struct.AlbumMonth
import jp.sydatro.android.util.WNSharedPreferences

/**
 * Accessing in a single thread.
 */
object AlbumMonthManager {
    private const val ALBUM_MONTH_KEY = "album_month_key"

    private const val REQUEST_MONTH_SIZE = 3

    /** アルバムの存在する月のリスト */
    var months: List<AlbumMonth>? = null

    fun get(context: Context?): List<AlbumMonth> {
        // With no cache and a null context, nothing is restored and an empty list is returned
        // without filling the cache.
        return months ?: context?.let { restore(it) } ?: emptyList()
    }

    private fun restore(context: Context): List<AlbumMonth> {
        val type = object : TypeToken<List<AlbumMonth>>() {}.type

        // When nothing is stored, Gson returns null for the empty string and the cast falls back
        // to AlbumMonth.getComplementedMonths(). Either result becomes the cache.
        return (Gson().fromJson<Any>(WNSharedPreferences.getString(context, ALBUM_MONTH_KEY, ""), type)
                as? List<AlbumMonth> ?: AlbumMonth.getComplementedMonths())
                .also { months = it }
    }

    fun save(context: Context, newMonths: List<AlbumMonth>) {
        months = newMonths
        WNSharedPreferences.putString(context, ALBUM_MONTH_KEY, Gson().toJson(months))
    }

    private fun getPhotoMonths(context: Context): List<AlbumMonth> {
        return get(context).filter { it.hasPhoto }
    }

    /** 既に存在しているアルバムから取得 */
    fun getRequestMonths(context: Context, year: Int, month: Int): List<AlbumMonth> {
        val photoMonths = getPhotoMonths(context)
        val topPosition = photoMonths.indexOfFirst {
            it.equals(year, month)
        }

        // NOTE: 開始位置が負にならないようにする
        val topOffset = Math.max(topPosition - REQUEST_MONTH_SIZE + 1, 0)

        // With topPosition 5, the offset is max(5 - 3 + 1, 0) = 3, so indices 3..5 return three
        // months. If the month is absent, topPosition is -1 and the slice 0..-1 is empty.
        return photoMonths.slice(topOffset..topPosition)
    }

    /**
     * アルバムのある月のひとつ前の月
     *
     * @param month アルバムの存在する月
     */
    fun getBeforeMonth(context: Context, month: AlbumMonth?): AlbumMonth? {
        val photoMonths = getPhotoMonths(context)
        val position = photoMonths.indexOfFirst {
            it == month
        }
        // Position 0 and a month not found (-1) both return null.
        return if (position > 0) photoMonths[position - 1] else null
    }
}
