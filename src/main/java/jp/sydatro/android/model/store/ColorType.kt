/*
 * Maps each calendar colour theme to a set of resource ids for drawing a photo calendar.
 * resourceSet picks the record, icon, message and text-colour resources for the theme. It asks
 * calendarImage for a month-specific calendar drawable, which is looked up by name at runtime.
 * WHITE and LIGHT yield identical sets, while DARK uses the white-suffixed variants.
 */
package jp.sydatro.android.model.store

import android.content.Context
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.util.addMonth
import jp.sydatro.android.util.day
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

enum class ColorType(val code: String) {
    WHITE("light"),
    DARK("dark"),
    LIGHT("light");

    /**
     * Produces year and month digits for the drawable name, e.g. a date in March 2021 becomes
     * 202103.
     */
    private val formatter: SimpleDateFormat = SimpleDateFormat("yyyyMM", Locale.JAPAN)

    /**
     * The context is only used to resolve the calendar drawable by name. When it is omitted, every
     * theme gets the fallback calendar drawable.
     */
    fun resourceSet(context: Context? = null): ResourceSet {
        return when (this) {
            WHITE -> {
                ResourceSet(
                        R.drawable.calender_record,
                        R.drawable.calender_icon01,
                        R.drawable.calender_icon02,
                        R.drawable.calender_icon03,
                        R.drawable.calender_icon04,
                        R.drawable.calender_message,
                        R.color.photo_calendar_text_black,
                        calendarImage(context, WHITE)
                )
            }
            DARK -> {
                ResourceSet(
                        R.drawable.calender_record_white,
                        R.drawable.calender_icon01_white,
                        R.drawable.calender_icon02_white,
                        R.drawable.calender_icon03_white,
                        R.drawable.calender_icon04_white,
                        R.drawable.calender_message_white,
                        R.color.photo_calendar_text_white,
                        calendarImage(context, DARK)
                )
            }
            LIGHT -> {
                ResourceSet(
                        R.drawable.calender_record,
                        R.drawable.calender_icon01,
                        R.drawable.calender_icon02,
                        R.drawable.calender_icon03,
                        R.drawable.calender_icon04,
                        R.drawable.calender_message,
                        R.color.photo_calendar_text_black,
                        calendarImage(context, LIGHT)
                )
            }
        }
    }

    // Looks up the calendar drawable for next month, or the month after once past the 15th
    private fun calendarImage(context: Context?, color: ColorType): Int {
        val cal = Calendar.getInstance()
        // A day past the switching date jumps two months ahead. For example, in January the target
        // is March after that date and February on or before it.
        if (cal.day > GlobalVars.PHOTO_CALENDAR_SWITCHING_DATE) {
            cal.addMonth(2)
        } else {
            cal.addMonth(1)
        }
        val targetDateStr = formatter.format(cal.time)
        // WHITE and LIGHT use the plain name, and DARK appends _white. So in March 2021 DARK looks
        // up drawable/calendar_202103_white.
        val colorName = if (color == ColorType.WHITE || color == ColorType.LIGHT) "" else "_white"

        // With a null context, or no resource of the built name (getIdentifier gives 0), the
        // fallback drawable is returned.
        return context?.resources?.getIdentifier(
                "drawable/calendar_" + targetDateStr + colorName,
                "id", context.packageName)?.takeIf { it != 0 }
                ?: R.drawable.calendar_202101
    }

    /**
     * textColor is a colour resource id and the other fields are drawable resource ids. Equal
     * themes produce equal sets.
     */
    data class ResourceSet(
            val recordImageId: Int,
            val heightIconId: Int,
            val weightIconId: Int,
            val clothingIconId: Int,
            val shoeIconId: Int,
            val messageImageId: Int,
            val textColor: Int,
            val calendarImage: Int
    )
}
