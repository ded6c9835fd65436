package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PassCodeActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.SecurityUtil;

import org.junit.Test;

public class PassCodeTest extends LivingBase {
    /** The lock screen that the app opens on coming to the front, with a pass code stored. */
    static Activity lockScreen() {
        signIn("なぎ");
        SecurityUtil.setPassCode(app(), "1234");
        start();
        Intent lock = nextActivity();
        while (!PassCodeActivity.class.getName().equals(lock.getComponent().getClassName())) lock = nextActivity();
        return launch(lock);
    }

    static void enter(Activity lock, String code) {
        int[] keys = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
                R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
        for (char c : code.toCharArray()) click(lock, keys[c - '0']);
    }

    /** Job 14: a wrong code counts a miss; the right one unlocks and clears the count. */
    @Test
    public void rightCodeUnlocksAndWrongOneCounts() {
        Activity lock = lockScreen();
        enter(lock, "9999");
        assertFalse(lock.isFinishing());
        assertEquals(1, SecurityUtil.mistake(app()));
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(0, SecurityUtil.mistake(app()));
    }

    /** Job 14: the fifth miss logs out and opens registration. */
    @Test
    public void fiveMissesLogOut() {
        Activity lock = lockScreen();
        for (int i = 0; i < 5; i++) enter(lock, "0000");
        assertTrue(lock.isFinishing());
        assertNull(User.me());
        Intent next = nextActivity(lock);
        assertEquals(RegistTopActivity.class.getName(), next.getComponent().getClassName());
    }
}
