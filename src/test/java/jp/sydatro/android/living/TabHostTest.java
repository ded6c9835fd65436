package jp.sydatro.android.living;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
}
