/*
 * Static date helpers built around the "yyyy-MM-dd HH:mm:ss" text form. They parse with several
 * fallback patterns, format into Japanese and other layouts, build relative "time ago" labels, and
 * compute day, hour and month differences. They also do calendar arithmetic such as the first and
 * last day of a month. Each call creates its own SimpleDateFormat, so no formatter instance is
 * shared. Parsing and formatting use the default time zone, except in getUtcTimeStamp.
 */
package jp.sydatro.android.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.sydatro.android.lib.ExceptionReport;

import org.apache.commons.lang3.StringUtils;

public class Moment {
    private final static String TAG = Moment.class.getSimpleName();

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN_WITHOUT_TIME = "yyyy-MM-dd";
    public static final String DATE_PATTERN_FOR_RAILS = "yyyy-MM-dd'T'HH':'mm':'ss.SSSZ";
    public static final String DATE_PATTERN_J = "yyyy年MM月dd日";
    public static final String DATE_PATTERN_E = "MM/dd/yyyy";
    public static final String DATE_PATTERN_J_NO_0_PAD = "yyyy年M月d日";
    /**
     * 32400000 ms equals 9 hours.
     */
    public static final long TIME_DIFFERENCE_9 = 32400000;

    /**
     * Used by diffSecond as the start point when no time is given.
     */
    public static final String DATE_MIN_STRING = "2000-01-01 00:00:00";

    /**
     * 一定時間前の表し方を（●●日前、●●時間前など）にする
     * @param date
     * @return
     */


    public static String dateIntervalForDisplay(Date date)
    {
        // 日付からの経過時間を求める

        long nowCalendarMS   = (new Date()).getTime();
        // The difference is divided as a long before becoming a float, so it is already whole
        // seconds, e.g. 1999 ms gives 1.
        long befCalendarMS   = date.getTime();
        float elapsedSec = ( nowCalendarMS - befCalendarMS ) / 1000;

        // A date in the future yields "0秒前".
        if(elapsedSec < 0) {
            return "0秒前";
        }
        else if(elapsedSec < 60) {
            return String.format(Locale.JAPAN, "%d秒前", (int) elapsedSec);
        }
        else if (elapsedSec >= 60 && elapsedSec < 60 * 60) {
            return String.format(Locale.JAPAN, "%d分前", ((int) elapsedSec) / 60);
        }
        else if (elapsedSec >= 60 * 60 && elapsedSec < 60 * 60 * 24){
            // e.g. 7500 s / 3600 = 2.08, shown as "2時間前".
            return String.format(Locale.JAPAN, "%d時間前", (int) ((float) elapsedSec / (float) 3600));
        }
        else if(elapsedSec >= 60 * 60 * 24) {
            // Whole days, truncated: 90000 s is 1 day, giving "昨日"; 172800 s up to 259199 s gives
            // "一昨日".
            int date_diff = (int)(elapsedSec / (60 * 60 * 24));
            if (date_diff == 1) {
                return "昨日";
            }
            else if (date_diff == 2) {
                return "一昨日";
            }
            else if (date_diff < 7) {
                return String.format(Locale.JAPAN, "%d日前", date_diff);
            }
            else {
                // From 7 days on, an absolute date is shown, with the year only when its calendar
                // year differs from now. For example, a date last December viewed in January shows
                // the year.
                Date nowDate = new Date();
                String dateYear = new SimpleDateFormat("yyyy", Locale.JAPAN).format(nowDate);
                String thenYear = new SimpleDateFormat("yyyy", Locale.JAPAN).format(date);
                if ( !dateYear.equals(thenYear) ) {
                    return new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN).format(date);
                }
                return new SimpleDateFormat("M月d日", Locale.JAPAN).format(date);
            }
        }

        return "";
    }

    public static String dateIntervalForDisplay(String dateString){
        Date d;
        try{
            // Only the full "yyyy-MM-dd HH:mm:ss" form is accepted here; a parse failure is logged
            // and gives "".
            d = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN).parse(dateString);

            return Moment.dateIntervalForDisplay(d);
        }catch (ParseException e){
            ExceptionReport.log(e);
            return "";
        }
    }

    /**
     * 現在のタイムスタンプを取得する
     * @return yyyy-MM-dd HH:mm:ss形式のタイムスタンプ
     */
    public static String getFormattedCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
        Date d = new Date();

        return sdf.format(d);
    }

    /**
     * Tries five patterns in order and returns the first that parses; null, "" or no match gives
     * null. The order is full datetime, date only, "MM/dd/yyyy", zero-padded Japanese, then
     * unpadded Japanese. Because parse reads from the start and ignores trailing text, "2014-12-01
     * 10:00:00" matches the first pattern, while "2014-12-01" fails it and matches the second.
     */
    public static Date dateFromString(String date_string) {
        if (date_string == null || date_string.equals(""))
            return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
            return sdf.parse(date_string);
        } catch (ParseException e) {}

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_WITHOUT_TIME, Locale.JAPAN);
            return sdf.parse(date_string);
        } catch (ParseException e) {}

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_E, Locale.JAPAN);
            return sdf.parse(date_string);
        } catch (ParseException e) {}

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_J, Locale.JAPAN);
            return sdf.parse(date_string);
        } catch (ParseException e) {}

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_J_NO_0_PAD, Locale.JAPAN);
            return sdf.parse(date_string);
        } catch (ParseException e) {
            // Only this last failure is printed; the earlier ones are dropped silently.
            e.printStackTrace();
        }

        return null;
    }



    // RailsのActiveRecordが返してくるdatetime型の文字列をDateに直す
    public static Date dateFromStringForRails(String date_string)
    {
        Date date_val = null;

        if(date_string == null || date_string.equals(""))
            return date_val;

        try{
            // Expects text like "2014-12-01T10:00:00.000+0900"; Z reads an RFC 822 offset such as
            // +0900.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_FOR_RAILS, Locale.JAPAN);
            date_val = sdf.parse(date_string);
        }catch(ParseException e){
            // Text that fails the Rails pattern goes through the general fallback patterns, so
            // this can still return null.
            return Moment.dateFromString(date_string);
        }

        return date_val;
    }

    //時間切り捨て
    public static String truncateTime(String datetime_string)
    {
        Date date = Moment.dateFromString(datetime_string);

        // Drops the time part, e.g. "2014-12-01 10:00:00" becomes "2014-12-01".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);

        return sdf.format(date);
    }

    // Date を "yyyy-MM-dd HH:mm:ss" 形式の文字列に直す
    public static String stringFromDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
        return sdf.format(date);
    }

    public static String stringFromCalendar(Calendar c) {
        return Moment.stringFromDate(c.getTime());
    }

    // Date を "yyyy-MM-dd" 形式の文字列に直す
    public static String stringFromDateWithoutTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_WITHOUT_TIME, Locale.JAPAN);
        return sdf.format(date);
    }


    // "yyyy-MM-dd HH:mm:ss" -> "yyyy年MM月dd日"
    public static String jStringFromDateString(String date_string){
        // Defaults to zero-padded month and day.
        return jStringFromDateString(date_string, true);
    }

    // "yyyy-MM-dd HH:mm:ss" -> "yyyy年MM月dd日" (ZeroPadding optional)
    public static String jStringFromDateString(String date_string, boolean isZeroPadding){
        Date date = dateFromString(date_string);
        if(date == null)
            return "";

        return jStringFromDate(date, isZeroPadding);
    }

    // "yyyy-MM-dd HH:mm:ss" -> "yyyy年MM月"
    public static String jStringMonthFromDateString(String date_string){
        // The first 8 characters of "yyyy年MM月dd日" are "yyyy年MM月". Input must be parseable, since
        // the "" returned otherwise is shorter than 8 and substring would throw.
        return jStringFromDateString(date_string).substring(0,8);
    }

    public static String jStringFromDate(Date date, boolean isZeroPadding){
        // e.g. March 5, 2014 gives "2014年03月05日" when padded and "2014年3月5日" when not.
        SimpleDateFormat sdf = new SimpleDateFormat(isZeroPadding? DATE_PATTERN_J : DATE_PATTERN_J_NO_0_PAD, Locale.JAPAN);
        return sdf.format(date);
    }

    public static Calendar calendarFromDate(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Calendar calendarFromStr(String str)
    {
        // Input must be something dateFromString can parse; otherwise it yields null.
        return calendarFromDate(dateFromString(str));
    }

    public static Date nYearsLater(Date date, int n){
        // A null date means counting from now.
        if(date == null)
            date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, n);

        return cal.getTime();
    }

    public static Date nMonthAgoOf(Date date, int n) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add clamps the day to the target month's length, e.g. March 31 minus one month
        // gives the last day of February.
        cal.add(Calendar.MONTH, -n);
        return cal.getTime();
    }

    public static Date firstDayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
            // The month is not padded, e.g. "2014-3-01 00:00:00", which DATE_PATTERN still parses.
            // The result is midnight on the 1st, and null is returned only if parsing fails.
            return sdf.parse(String.format("%d-%d-01 00:00:00",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1));
        } catch (ParseException e) {
            ExceptionReport.log(e);
        }
        return null;
    }

    public static Date lastDayOf(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
            // getActualMaximum gives the month's real length, e.g. 29 for February 2016. The
            // result is midnight at the start of that day, not its end.
            return sdf.parse(String.format("%d-%d-%d 00:00:00",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.getActualMaximum(Calendar.DATE)));
        } catch (ParseException e) {
            ExceptionReport.log(e);
        }
        return null;
    }

    public static Date firstDayOfNextMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding a month first also rolls the year, e.g. December 2014 gives January 1, 2015.
        cal.add(Calendar.MONTH, 1);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
            return sdf.parse(String.format("%d-%d-01 00:00:00",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1));
        } catch (ParseException e) {
            ExceptionReport.log(e);
        }
        return null;
    }

    public static String getStringYM(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Calendar months are 0-based, hence +1, e.g. "2014年3月".
        return String.format(Locale.JAPAN, "%d年%d月",cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }

    public static String ageAndMonth(Date date, Date birth){
        int diff = differenceMonth(date, birth);

        // Whole months split into years and months, e.g. 27 gives "2歳3ヶ月".
        return String.format(Locale.JAPAN, "%d歳%dヶ月", diff / 12, diff % 12);
    }

    // 秒の差を出す
    public static long diffSecond(String target_time)
    {
        String time = target_time;

        // Null or empty input counts from DATE_MIN_STRING, i.e. seconds since 2000-01-01 00:00:00
        // local time.
        if(target_time == null || target_time.equals(""))
            time = DATE_MIN_STRING;

        Date now = new Date();
        Date target_date = dateFromString(time);

        // Positive when the target lies in the past, truncated to whole seconds.
        return (now.getTime() - target_date.getTime()) / 1000;
    }

    /**
     * Returns the completed months from date2 to date1, negative when date1 is earlier.
     */
    public static int differenceMonth(Date date1, Date date2)
    {
        int diff = 0;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // When date1 is earlier, it steps forward a month at a time, counting down, until it
        // reaches date2, e.g. Jan 15 to Mar 10 gives -2.
        if(cal1.before(cal2)){
            while(cal1.before(cal2)){
                diff--;
                cal1.add(Calendar.MONTH, 1);
            }
        }else{
            // Otherwise it starts at -1 and each pass moves back from the original date1 by diff+1
            // months, until that falls before date2. For example, with date1 2016-06-10 and date2
            // 2014-03-20, date1 minus 27 months is 2014-03-10, so the result is 26. Equal dates
            // give 0.
            diff--;
            while(!cal1.before(cal2)){
                diff++;
                cal1.setTime(date1);
                cal1.add(Calendar.MONTH, -(diff + 1));
            }

        }
        return diff;
    }

    // datetime型から曜日の文字列を返す
    public static String getYoubi(Date date)
    {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        String week[] = {"日", "月", "火", "水", "木", "金", "土"}; // 曜日の定義

        // 曜日を取得
        int week_int = calender.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index 0 is "日".
        return week[week_int - 1];
    }

    // Date型から"yyyy年M月d日"表記へ
    public static String getJapanizedDate(Date date){
        final Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        calendar.setTime(date);
        final int year = calendar.get(Calendar.YEAR);
        // 0-based month; +1 is applied below.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format(Locale.JAPAN, "%d年%d月%d日", year, month + 1, day);
    }

    // 日本語表記("yyyy年M月d日")から"yyyy-M-d"表記へ
    public static String getDateFromJapanize(String japanized){
        try{
            final Date date = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN).parse(japanized);
            // The output is unpadded, e.g. "2014年3月5日" gives "2014-3-5"; a parse failure is logged
            // and gives "".
            return new SimpleDateFormat("yyyy-M-d", Locale.JAPAN).format(date);
        }catch(ParseException e){
            ExceptionReport.log(e);
            return "";
        }
    }

    // ミリ秒から m:ss (1時間以上は h:mm:ss) 表記へ
    public static String millisecToMinSecString(int millisec){
        // Rounds up to whole seconds: 61001 ms becomes 62 s, shown as "1:02"; 3725000 ms gives
        // "1:02:05".
        int sec = (int)Math.ceil((double)millisec / 1000);
        int minutes = sec / 60;
        int hours = minutes / 60;

        if(hours == 0)
            return String.format(Locale.JAPAN, "%d:%02d", minutes % 60, sec % 60);
        else
            return String.format(Locale.JAPAN, "%d:%02d:%02d", hours, minutes % 60, sec % 60);
    }

    // 日数の差を出す
    public static int differenceDays(Date date1, Date date2) {
        long datetime1 = date1.getTime();
        long datetime2 = date2.getTime();
        long one_date_time = 1000 * 60 * 60 * 24;
        // Integer division truncates toward zero: 36 hours gives 1 and -36 hours gives -1.
        // Positive when date1 is later.
        long diffDays = (datetime1 - datetime2) / one_date_time;

        return (int) diffDays;
    }

    // 日数の差を出す
    public static int differenceDays(String date1, String date2) throws ParseException{
        // Both strings must be "yyyy-MM-dd HH:mm:ss", with no fallback patterns; a ParseException
        // goes to the caller.
        final Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(date1);
        final Date d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(date2);

        return differenceDays(d1, d2);
    }

    // 時間の差を出す
    public static int differenceHour(Date date1, Date date2){
        long datetime1 = date1.getTime();
        long datetime2 = date2.getTime();
        long one_hour_time = 1000 * 60 * 60;
        // Same truncation toward zero as differenceDays, but in whole hours.
        long diffHours = (datetime1 - datetime2) / one_hour_time;

        return (int) diffHours;
    }

    // 文字列のDate型２つを比較
    public static int compare(String date1, String date2){
        // Both strings go through dateFromString's fallback patterns before comparing.
        return compare(dateFromString(date1), dateFromString(date2));
    }

    // Date型２つを比較
    public static int compare(Date date1, Date date2){
        Calendar calendar1 = Calendar.getInstance(Locale.JAPAN);
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance(Locale.JAPAN);
        calendar2.setTime(date2);
        // date1 が date2 よりも過去なら負数、同じなら 0、未来なら正数を返す
        return calendar1.compareTo(calendar2);
    }

    // 日付から年月のみの表記(201412)へ
    public static int getYearMonthNumber(String datetime){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Moment.dateFromString(datetime));
        // e.g. "2014-12-05" becomes "201412", then 201412.
        String result = String.format("%04d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

        return Integer.parseInt(result);
    }

    // 昨日
    public static Date yesterday(){
        return nDaysLater(-1);
    }

    // 明日
    public static Date tomorrow(){
        return nDaysLater(1);
    }

    // 明後日
    public static Date dayAfterTomorrow(){
        return nDaysLater(2);
    }

    // n 日後
    public static Date nDaysLater(int n){

        // Keeps the current time of day; only the date moves by n days.
        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, n);

        return cal.getTime();
    }

    // %Y-%m-%d 表記の生成
    public static String concatDateString(String year, String month, String day){
        if(StringUtils.isNotEmpty(year)
                && StringUtils.isNotEmpty(month)
                && StringUtils.isNotEmpty(day)){

            // Month and day are padded to two digits, e.g. "2014", "3", "5" give "2014-03-05"; any
            // null or empty part gives null.
            return year + "-" + pad0(month) + "-" + pad0(day);

        }else{
            return null;
        }
    }
    private static String pad0(String numString){
        // Only single-character strings get a leading 0; longer ones are returned unchanged.
        return numString.length() > 1 ? numString : "0" + numString;
    }

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS ZZZ";

    public static String getUtcTimeStamp(){

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        DateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
        // The formatter's zone is UTC, so ZZZ prints "+0000"; unlike the other methods, it uses
        // the default locale.
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }

    // Utils

    public static Calendar createCalendar(int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        // Month is 1-based here. Hours, minutes and seconds are zeroed, but milliseconds keep
        // their current value, since set leaves other fields as they were.
        cal.set(year, month - 1, day, 0, 0, 0);
        return cal;
    }

    public static int getLastDay(int year, int month){
        // e.g. (2016, 2) gives 29.
        return createCalendar(year, month, 1).getActualMaximum(Calendar.DATE);
    }

    public static Date createDate(int year, int month, int day){
        return createCalendar(year, month, day).getTime();
    }

    public static Calendar nextDayOfWeek(Calendar calendar, int dayOfWeek){
        Calendar returnCalendar = (Calendar)calendar.clone();
        // Moves within the calendar's current week, per its first day of week; if that lands
        // before the input, a week is added. An input already on dayOfWeek therefore comes back
        // unchanged, with its time of day kept.
        returnCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        if(returnCalendar.getTimeInMillis() < calendar.getTimeInMillis()){
            returnCalendar.add(Calendar.DAY_OF_MONTH, 7);
        }

        return returnCalendar;
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2){
        // Compares year, month and day, each in its own calendar's time zone, ignoring time of
        // day.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                && (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE));
    }

}
