package jp.sydatro.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void newUserIsSentToRegistration() {
        Activity first = start();
        assertEquals(RegistTopActivity.class, first.getClass());
    }

    @Test
    public void signedInUserOpensTheMainTabs() {
        signIn("はな");
        Activity first = start();
        assertEquals(SydatroActivity.class, first.getClass());
    }
}
