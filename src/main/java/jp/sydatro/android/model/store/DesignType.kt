/*
 * Lists each calendar design with a text code, a light, dark or white color type, a button
 * drawable, a background drawable and a numeric id, and maps any of the id, code or button
 * drawable back to its design. The three lookups compare the input with each entry in turn and
 * fall back to Plain01 when nothing matches, so unknown or stale stored values still give a usable
 * design.
 */
package jp.sydatro.android.model.store

import jp.sydatro.android.R

/**
 * Ids run from 1 to 19 in declaration order, so id equals ordinal plus one for every entry, even
 * though the Plain names are not in order: Plain02 has id 14 and Plain01 has id 15.
 */
enum class DesignType(val code : String,
                      val color: ColorType,
                      val buttonId : Int,
                      val backgroudId : Int,
                      val id: Int) {

    /**
     * The thirteen month and birthday entries all use ColorType.LIGHT and illustrated backgrounds
     * numbered to match their ids.
     */
    January("jan", ColorType.LIGHT, R.drawable.selector_color_illust_jan_btn, R.drawable.calender_bg_illust01, 1),
    February("feb", ColorType.LIGHT, R.drawable.selector_color_illust_feb_btn, R.drawable.calender_bg_illust02, 2),
    March("mar", ColorType.LIGHT, R.drawable.selector_color_illust_mar_btn, R.drawable.calender_bg_illust03, 3),
    April("apr", ColorType.LIGHT, R.drawable.selector_color_illust_apr_btn, R.drawable.calender_bg_illust04, 4),
    May("may", ColorType.LIGHT, R.drawable.selector_color_illust_may_btn, R.drawable.calender_bg_illust05, 5),
    June("jun", ColorType.LIGHT, R.drawable.selector_color_illust_jun_btn, R.drawable.calender_bg_illust06, 6),
    /**
     * The code of this entry is "jury", so fromCode returns it only for that exact string, while
     * its drawables use the jul prefix.
     */
    Jury("jury", ColorType.LIGHT, R.drawable.selector_color_illust_jul_btn, R.drawable.calender_bg_illust07, 7),
    August("aug", ColorType.LIGHT, R.drawable.selector_color_illust_aug_btn, R.drawable.calender_bg_illust08, 8),
    September("sep", ColorType.LIGHT, R.drawable.selector_color_illust_sep_btn, R.drawable.calender_bg_illust09, 9),
    October("oct", ColorType.LIGHT, R.drawable.selector_color_illust_oct_btn, R.drawable.calender_bg_illust10, 10),
    November("nov", ColorType.LIGHT, R.drawable.selector_color_illust_nov_btn, R.drawable.calender_bg_illust11, 11),
    December("dec", ColorType.LIGHT, R.drawable.selector_color_illust_dec_btn, R.drawable.calender_bg_illust12, 12),
    BirthDay("birthday", ColorType.LIGHT, R.drawable.selector_color_illust_birth_btn, R.drawable.calender_bg_illust13, 13),

    /**
     * The background number follows the position in this list, not the entry name, so Plain02 uses
     * calender_bg_plain01 and Plain01 uses calender_bg_plain02.
     */
    Plain02("plain02", ColorType.DARK, R.drawable.selector_color_plain_orange_btn, R.drawable.calender_bg_plain01, 14),
    Plain01("plain01", ColorType.DARK, R.drawable.selector_color_plain_red_btn, R.drawable.calender_bg_plain02, 15),
    Plain03("plain03", ColorType.DARK, R.drawable.selector_color_plain_green_btn, R.drawable.calender_bg_plain03, 16),
    Plain04("plain04", ColorType.DARK, R.drawable.selector_color_plain_sky_btn, R.drawable.calender_bg_plain04, 17),
    Plain05("plain05", ColorType.DARK, R.drawable.selector_color_plain_blue_btn, R.drawable.calender_bg_plain05, 18),
    /**
     * WhiteA is the only entry with ColorType.WHITE, and its code keeps the capital A.
     */
    WhiteA("whiteA", ColorType.WHITE, R.drawable.selector_color_plain_white_btn, R.drawable.calender_bg_plain06, 19);

    companion object {
        /**
         * Any id outside 1 to 19, such as 0 or 20, yields Plain01 rather than an error; for
         * example, 14 gives Plain02 and 15 gives Plain01.
         */
        fun fromDesignType(id: Int): DesignType {
            return when (id) {
                January.id -> January
                February.id -> February
                March.id -> March
                April.id -> April
                May.id -> May
                June.id -> June
                Jury.id -> Jury
                August.id -> August
                September.id -> September
                October.id -> October
                November.id -> November
                December.id -> December
                BirthDay.id -> BirthDay
                Plain01.id -> Plain01
                Plain02.id -> Plain02
                Plain03.id -> Plain03
                Plain04.id -> Plain04
                Plain05.id -> Plain05
                WhiteA.id -> WhiteA
                else -> Plain01
            }
        }

        /**
         * Matches on exact, case-sensitive string equality, so "whitea" or "Jan" falls through to
         * Plain01.
         */
        fun fromCode(code: String): DesignType {
            return when (code) {
                January.code -> January
                February.code -> February
                March.code -> March
                April.code -> April
                May.code -> May
                June.code -> June
                Jury.code -> Jury
                August.code -> August
                September.code -> September
                October.code -> October
                November.code -> November
                December.code -> December
                BirthDay.code -> BirthDay
                Plain01.code -> Plain01
                Plain02.code -> Plain02
                Plain03.code -> Plain03
                Plain04.code -> Plain04
                Plain05.code -> Plain05
                WhiteA.code -> WhiteA
                else -> Plain01
            }
        }

        /**
         * The branches compare against runtime resource ids, so the first entry with an equal
         * buttonId wins, and any other drawable id gives Plain01.
         */
        fun fromButtonId(id: Int): DesignType {
            return when (id) {
                January.buttonId -> January
                February.buttonId -> February
                March.buttonId -> March
                April.buttonId -> April
                May.buttonId -> May
                June.buttonId -> June
                Jury.buttonId -> Jury
                August.buttonId -> August
                September.buttonId -> September
                October.buttonId -> October
                November.buttonId -> November
                December.buttonId -> December
                BirthDay.buttonId -> BirthDay
                Plain01.buttonId -> Plain01
                Plain02.buttonId -> Plain02
                Plain03.buttonId -> Plain03
                Plain04.buttonId -> Plain04
                Plain05.buttonId -> Plain05
                WhiteA.buttonId -> WhiteA
                else -> Plain01
            }
        }
    }
}
