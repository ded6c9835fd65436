/*
 * Sorts the signed-in user's profile into a status for the news profile prompt. getStatus returns
 * "incomplete" when the birth date or gender is missing, and "invalid" when the birth date or
 * family roles fail a plausibility check. It returns an empty string when both checks pass or when
 * User.me() returns null. The incompleteness check runs first, so the invalid checks only ever see
 * a non-null birth date. getTypeForTracker turns a status string back into the numeric type sent
 * to the tracker.
 */
package jp.sydatro.android.util.news;

import java.util.Date;

import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Moment;

public class NewsProfileCondition {
    public static final String PROFILE_INCOMPLETE = "incomplete";
    static final String PROFILE_INVALID = "invalid";
    static final int TYPE_INCOMPLETE = 0;
    static final int TYPE_INVALID = 1;

    //--------------------------------------
    // 公開メソッド
    //--------------------------------------
    public static String getStatus() {
        final User me = User.me();
        if (me == null) {
            return "";
        } else if (isIncomplete(me)) {
            return PROFILE_INCOMPLETE;
        } else if (isInvalid(me)) {
            return PROFILE_INVALID;
        } else {
            return "";
        }
    }

    //--------------------------------------
    // 内部メソッド
    //--------------------------------------
    private static boolean isIncomplete(final User me) {
        return me.birthDate() == null || (!me.isMale() && !me.isFemale());
    }

    private static boolean isInvalid(final User me) {
        final Date birthDay = me.birthDate();
        // Any one of these makes the profile invalid: a birth date of exactly 1980-01-01 00:00:00,
        // a date on or after 2000-01-01 with a parent or grandparent role, a date before
        // 1917-01-01, or a gender that contradicts a role.
        return wasBornIn19800101(birthDay)
                || (wasBornAfter2000(birthDay) && isAdult(me))
                || wasBornBefore1917(birthDay)
                || isInconsistent(me);
    }

    private static boolean wasBornIn19800101(final Date birthDay) {
        return Moment.dateFromString("1980-01-01 00:00:00").compareTo(birthDay) == 0;
    }

    private static boolean wasBornAfter2000(final Date birthDay) {
        return Moment.dateFromString("2000-01-01 00:00:00").compareTo(birthDay) <= 0;
    }

    private static boolean isAdult(final User me) {
        return me.isMother() || me.isFather() || me.isGrandFather() || me.isGrandMother();
    }

    private static boolean wasBornBefore1917(final Date birthDay) {
        return Moment.dateFromString("1917-01-01 00:00:00").compareTo(birthDay) > 0;
    }

    private static boolean isInconsistent(final User me) {
        // For example, a male user whose isMother() is true, or a female user whose isBrother() is
        // true, is inconsistent.
        return (me.isMale() && (me.isMother() || me.isGrandMother() || me.isSister()))
                || (me.isFemale() && (me.isFather() || me.isGrandFather() || me.isBrother()));
    }

    //--------------------------------------
    // Tracker 用メソッド
    //--------------------------------------
    public static int getTypeForTracker(final String status) {
        // Any string other than "incomplete", including "" and "invalid", maps to TYPE_INVALID.
        return PROFILE_INCOMPLETE.equals(status) ? TYPE_INCOMPLETE : TYPE_INVALID;
    }

}
