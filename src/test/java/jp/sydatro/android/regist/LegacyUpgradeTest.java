/*
 * oldDatabase resets the app to the state after the update. It deletes the new sydatro.db, clears
 * DBHelper's singleton, and writes an old sydatro database with an optional user row. The tests
 * then start the app and check where it lands: main screen with the old user logged in,
 * registration, or an error alert. In both start tests the old database file must be gone
 * afterwards.
 */
package jp.sydatro.android.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import jp.sydatro.android.MainActivity;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;
import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.model.User;

import org.junit.Test;

/** The first start after the update from the old app finds its database "sydatro". */
public class LegacyUpgradeTest extends RegistScreens {
    /** The old app's database with its user row (none for a null id), and no new database yet. */
    private static void oldDatabase(String id, String pw) throws Exception {
        // The new database is deleted and DBHelper's static mInstance set to null by reflection,
        // so the next access opens a fresh database rather than a cached one.
        app().deleteDatabase("sydatro.db");
        Field f = DBHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        // Mode 0 is Context.MODE_PRIVATE.
        SQLiteDatabase old = app().openOrCreateDatabase("sydatro", 0, null);
        old.execSQL("CREATE TABLE user (user_login_id TEXT, user_login_pw TEXT, user_login_fb TEXT, fb_token TEXT)");
        if (id != null) {
            ContentValues row = new ContentValues();
            row.put("user_login_id", id);
            row.put("user_login_pw", pw);
            old.insert("user", null, row);
        }
        old.close();
    }

    @Test
    public void oldUserIsLoggedInAndOpensTheMainScreen() throws Exception {
        String[] account = account("はな");
        oldDatabase(account[0], account[1]);
        Activity first = start();
        assertEquals(SydatroActivity.class, first.getClass());
        // The logged-in user is the backend user behind the stored login id.
        assertEquals(user(account[0]).user_id, User.me().user_id);
        assertFalse(app().getDatabasePath("sydatro").exists());
    }

    @Test
    public void oldDatabaseWithoutItsUserOpensRegistration() throws Exception {
        oldDatabase(null, null);
        // An old database without a user row leads to the registration top screen.
        assertEquals(RegistTopActivity.class, start().getClass());
        assertFalse(app().getDatabasePath("sydatro").exists());
    }

    @Test
    public void failedLoginShowsTheError() throws Exception {
        oldDatabase("gone@example.com", "pw");
        // MainActivity is launched directly with an ACTION_MAIN intent. The stored id has no
        // account on the backend, so the login fails.
        launch(new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .setClassName(app(), MainActivity.class.getName()));
        assertEquals("バージョンアップに失敗しました。通信環境をご確認のうえ、再度お試しください。", alert());
    }
}
