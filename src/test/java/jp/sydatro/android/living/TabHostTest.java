/*
 * Tests of the main screen's tab bar. Each test signs in, starts the main activity and clicks tab
 * buttons, waiting after every click until the shown fragment has the expected class before
 * checking which buttons are selected. The second test also sends back-key presses and checks that
 * they return through the tabs in reverse order, and that the activity finishes only when back is
 * pressed on the first tab.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.album.AlbumFragment;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.fragment.news.NewsFragment;
import jp.sydatro.android.fragment.post.PostFragment;
import jp.sydatro.android.fragment.store.StoreFragment;

import org.junit.Test;

public class TabHostTest extends LivingBase {
    /** Each tab shows its fragment and marks its button. */
    @Test
    public void eachTabShowsItsFragment() {
        signIn("みどり");
        photo();
        Activity main = start();
        // Clicks begin only after the first fragment is shown, so each later wait sees a change
        // that the click itself caused.
        waitFor(() -> shown(main) instanceof LivingFragment);
        click(main, R.id.tabAlbumButton);
        waitFor(() -> shown(main) instanceof AlbumFragment);
        assertTrue(main.findViewById(R.id.tabAlbumButton).isSelected());
        click(main, R.id.tabPostButton);
        waitFor(() -> shown(main) instanceof PostFragment);
        click(main, R.id.tabStoreButton);
        waitFor(() -> shown(main) instanceof StoreFragment);
        click(main, R.id.tabNewsButton);
        waitFor(() -> shown(main) instanceof NewsFragment);
        // Selection follows the current tab: Album was selected earlier but is cleared once News
        // is shown.
        assertFalse(main.findViewById(R.id.tabAlbumButton).isSelected());
    }

    /** Back walks back through the tabs shown, and on the first tab closes the screen. */
    @Test
    public void backWalksBackThroughTheTabs() {
        signIn("みどり");
        photo();
        Activity main = start();
        waitFor(() -> shown(main) instanceof LivingFragment);
        click(main, R.id.tabAlbumButton);
        waitFor(() -> shown(main) instanceof AlbumFragment);
        click(main, R.id.tabPostButton);
        waitFor(() -> shown(main) instanceof PostFragment);
        // Back from Post returns to Album, the tab shown before it, not to the first tab.
        back(main);
        waitFor(() -> shown(main) instanceof AlbumFragment);
        assertTrue(main.findViewById(R.id.tabAlbumButton).isSelected());
        back(main);
        waitFor(() -> shown(main) instanceof LivingFragment);
        assertTrue(main.findViewById(R.id.tabLivingButton).isSelected());
        // Two backs have reached the first tab and the activity is still open; only the third back
        // finishes it.
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Activity's default key handling tracks back on the down event and acts on the up event, so
     * both events are sent.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
    }
}
