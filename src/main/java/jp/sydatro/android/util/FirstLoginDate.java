/*
 * Counts the days since the first recorded login, kept as a timestamp string under a Status key.
 */
package jp.sydatro.android.util;

import java.text.ParseException;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.Status;

public class FirstLoginDate {
    private static final String KEY_FIRST_LOGIN = "dateFirstLogin";

    public static int getDays() {
        String now = Moment.getFormattedCurrentTimestamp();
        String dateFirstLogin = Status.getVal(KEY_FIRST_LOGIN);
        // A missing or empty value means first use: the current timestamp is saved and 0 is
        // returned. A parse failure below also yields 0.
        if (dateFirstLogin == null || dateFirstLogin.equals("")) {
            setDateFirstLogin();
            return 0;
        }
        try {
            return Moment.differenceDays(now, dateFirstLogin);
        } catch (ParseException e) {
            ExceptionReport.log(e);
        }
        return 0;
    }

    public static void setDateFirstLogin() {
        Status.setVal(KEY_FIRST_LOGIN, Moment.getFormattedCurrentTimestamp());
    }

}
