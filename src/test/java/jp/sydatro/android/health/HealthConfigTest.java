/*
 * Toggles the two sharing switches and checks that each one reaches the backend's user, then that
 * the locally stored user catches up.
 */
package jp.sydatro.android.health;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;

import org.junit.Test;

import stubs.backend.State;

/** Sharing settings, from the health screen's menu. */
public class HealthConfigTest extends HealthBase {
    @Test
    public void switchesChangeMySharingSettings() {
        User me = signIn("はな");
        Activity health = openHealth();
        Activity config = openSharing(health);
        click(config, R.id.postLivingCheckBox);
        State.User stored = backend.state.users.get(me.user_id);
        // This waits for the first switch's value before the second click, so that each click's
        // effect is checked on its own.
        waitFor(() -> "1".equals(stored.is_post_health_data));
        click(config, R.id.familyShareCheckBox);
        waitFor(() -> "1".equals(stored.is_share_health_data));
        // The local user's share value gets its own wait, separate from the backend's; once it is
        // set, its post value is expected to be set already.
        waitFor(() -> "1".equals(User.me().is_share_health_data));
        assertEquals("1", User.me().is_post_health_data);
    }
}
