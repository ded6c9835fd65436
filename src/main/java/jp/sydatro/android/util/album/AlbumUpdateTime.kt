/*
 * Saves an album update time in shared preferences and reads it back.
 */
package jp.sydatro.android.util.album

import android.content.Context
import java.util.Date
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.WNSharedPreferences

class AlbumUpdateTime(val context: Context) {

    companion object {
        fun getLastUpdateTime(context: Context): Date {
            val value = WNSharedPreferences.getLong(context, "album_last_update_time", 0L)
            // A missing key reads as 0, so this falls back to the current time instead of the
            // epoch.
            return if (value > 0) {
                Date(value)
            } else {
                Date()
            }
        }

        /**
         * The string is parsed by Moment.dateFromString, and only its millisecond value is stored.
         */
        fun setUpdateTime(context: Context, dateStr: String) {
            val date = Moment.dateFromString(dateStr)
            WNSharedPreferences.putLong(context, "album_last_update_time", date.time)
        }
    }
}
