package jp.sydatro.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.RegistTopActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The program's start; with native graphics, each screen it opens is written to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
