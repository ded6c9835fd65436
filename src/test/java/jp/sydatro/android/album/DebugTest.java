package jp.sydatro.android.album;

import android.app.Activity;
import android.view.ViewGroup;
import jp.sydatro.android.R;
import jp.sydatro.android.view.album.AlbumMonthBar;
import org.junit.Test;

public class DebugTest extends AlbumBase {
    @Test
    public void debug() {
        signIn("さくら");
        photos("2023-01-10 10:00:00", "2023-03-10 10:00:00", "2023-05-10 10:00:00", "2023-06-10 10:00:00", "2023-07-10 10:00:00");
        Activity main = start();
        main.findViewById(R.id.tabAlbumButton).performClick();
        try { waitFor(() -> main.findViewById(R.id.album_menu_button) != null); } catch (Throwable t) { t.printStackTrace(System.out); }
        dump(main.getWindow().getDecorView(), "");
        System.out.println("MONTHS " + jp.sydatro.android.util.album.AlbumMonthManager.INSTANCE.get(main));
    }
    static void dump(android.view.View v, String ind) {
        if (v instanceof AlbumMonthBar) {
            AlbumMonthBar b = (AlbumMonthBar) v;
            System.out.println("BAR tabs=" + b.getTabCount() + " strip=" + ((ViewGroup) b.getChildAt(0)).getChildCount());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
