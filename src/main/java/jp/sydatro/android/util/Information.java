/*
 * Stores the unread-notice badge count and the id of the last notice read as strings in Status.
 * Marking an id as read also clears the badge to 0.
 */
package jp.sydatro.android.util;

import jp.sydatro.android.model.Status;

public class Information {
    private static final String TAG = Information.class.getSimpleName();

    private static String KEY_NEW_INFORMATION_COUNT = "n_new_information_count";
    private static String KEY_LAST_READ = "lastReadInformationId";

    // お知らせの未読件数
    public static int getBadgeNum(){
        String text = Status.getVal(KEY_NEW_INFORMATION_COUNT);
        if(text == null || text.equals("")){return 0;}
        // Non-numeric stored text would make Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(text);
    }

    public static void setLastReadInformationId(String informationId){
        // The badge is reset before the id is stored, so reading a notice always zeroes the count.
        Status.setVal(KEY_NEW_INFORMATION_COUNT, "0");
        Status.setVal(KEY_LAST_READ, informationId);
    }

    public static String getLastReadInformationId(){
        return Status.getVal(KEY_LAST_READ);
    }

    public static void setBadgeNum(int num){
        Status.setVal(KEY_NEW_INFORMATION_COUNT, ""+num);
    }
}
