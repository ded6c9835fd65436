/*
 * Serializable row for a health menu list: either a plain text menu entry or a user entry carrying
 * the screen name, user id and face image URL, with type telling which.
 */
package jp.sydatro.android.object;

import java.io.Serializable;

import jp.sydatro.android.model.User;

public class HealthMenuRow implements Serializable {
    //serialVersionUID
    private static final long serialVersionUID = 1L;

    //ログ用
    private static final String TAG = HealthMenuRow.class.getSimpleName();

    public static final int TYPE_USER = 1;
    public static final int TYPE_MENU = 2;

    public int type;
    public String label;
    /**
     * Menu rows keep these as empty strings rather than null.
     */
    public String user_id = "";
    public String imageUrl = "";

    public HealthMenuRow(String str) {
        type = HealthMenuRow.TYPE_MENU;
        label = str;
    }

    public HealthMenuRow(User user) {
        type = HealthMenuRow.TYPE_USER;
        label = user.name_screen;
        user_id = user.user_id;
        imageUrl = user.getFaceUrl();
    }
}
