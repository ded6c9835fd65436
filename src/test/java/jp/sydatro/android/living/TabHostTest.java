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
    /** Job 1: each tab shows its fragment and marks its button. */
    @Test
    public void eachTabShowsItsFragment() {
        signIn("みどり");
        photo();
        Activity main = start();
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
        assertFalse(main.findViewById(R.id.tabAlbumButton).isSelected());
    }

    /** Job 1: back walks back through the tabs shown, then leaves on the first. */
    @Test
    public void backWalksBackThroughTabs() {
        signIn("みどり");
        photo();
        Activity main = start();
        waitFor(() -> shown(main) instanceof LivingFragment);
        click(main, R.id.tabAlbumButton);
        click(main, R.id.tabPostButton);
        waitFor(() -> shown(main) instanceof PostFragment);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor(() -> shown(main) instanceof AlbumFragment);
        assertTrue(main.findViewById(R.id.tabAlbumButton).isSelected());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor(() -> shown(main) instanceof LivingFragment);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
