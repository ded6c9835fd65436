/*
 * Makes a local stamp group expire today and changes the server's groups, then starts the app and
 * waits until its database matches the server. groupName reads a group's display name from the
 * local database and turns SQL errors into assertion failures so it can be polled inside waitFor.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertNotNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.j256.ormlite.dao.Dao;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.model.StampGroup;

import org.junit.Test;

import stubs.backend.State;

public class StampSyncTest extends LivingBase {
    /** A stamp group that expires today makes the timeline sync the groups with the server (syncStampList). */
    @Test
    public void expiringGroupMakesTheTimelineSyncTheStampGroups() throws Exception {
        signIn("みお");
        Dao<StampGroup, String> dao = DBHelper.getInstance(app()).getDao(StampGroup.class);
        StampGroup bear = dao.queryForId("bear");
        assertNotNull(bear);
        // Today's date in yyyy-MM-dd marks the group as expiring.
        bear.limit_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        dao.update(bear);
        synchronized (backend.state) {
            State.User me = backend.state.users.get(jp.sydatro.android.util.Me.getUserId());
            // The server drops one group and renames another, so the sync must both delete and
            // update.
            me.stamps.remove("bear");
            me.stamps.get("smile").display_name = "にこにこ";
        }

        start();
        waitFor(() -> groupName("smile").equals("にこにこ"));
        waitFor(() -> groupName("bear") == null);
    }

    static String groupName(String name) {
        try {
            Dao<StampGroup, String> dao = DBHelper.getInstance(app()).getDao(StampGroup.class);
            StampGroup g = dao.queryForId(name);
            // Null when the group is gone from the database.
            return g == null ? null : g.display_name;
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
