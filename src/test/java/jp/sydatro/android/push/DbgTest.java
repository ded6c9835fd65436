package jp.sydatro.android.push;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.util.popup.PopupController;

import org.junit.Test;

public class DbgTest extends AppTest {
    static void dump(String tag, Activity a) {
        ViewGroup c = a.findViewById(android.R.id.content);
        StringBuilder b = new StringBuilder("DBG " + tag + " isPopup=" + PopupController.INSTANCE.isPopup());
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            b.append(" | ").append(v.getClass().getSimpleName()).append(" tag=").append(v.getTag());
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                View k = ((ViewGroup) v).getChildAt(0);
                b.append(" first=").append(k.getId() > 0 ? a.getResources().getResourceEntryName(k.getId()) : k.getClass().getSimpleName());
            }
        }
        System.out.println(b);
    }

    @Test
    public void dbg() throws Exception {
        signIn("はな");
        Activity main = start();
        dump("t0", main);
        InAppMessageTest.deliver("https://example.com/campaign");
        dump("after", main);
        for (int i = 0; i < 6; i++) { Thread.sleep(500); waitFor(() -> true); dump("t" + (i + 1) + " " + InAppMessageTest.reported, main); }
    }
}
