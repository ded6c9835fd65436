/*
 * Seeds records straight into the backend state and checks what the health screen lists. It covers
 * the signed-in user's own record, her child's record reached through the menu's children list,
 * and, among other family members, records only from one who shares them. Each list count includes
 * a header row, so one record shows as 2 and none as 1.
 */
package jp.sydatro.android.health;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.object.HealthMenuRow;
import jp.sydatro.android.util.Moment;

import org.junit.Test;

import stubs.backend.Core;
import stubs.backend.HealthRoutes;
import stubs.backend.State;

/** The health records screen, its list for me and, through the user switcher, for my child. */
public class HealthScreenTest extends HealthBase {
    @Test
    @SuppressWarnings("unchecked")
    public void showsMyRecordsThenMyChildsThroughTheSwitcher() {
        User me = signIn("はな");
        // The first ten characters of the current timestamp are used as the record's data_date, so
        // the seeded record falls on the current day.
        String today = Moment.getFormattedCurrentTimestamp().substring(0, 10);
        State.User child = childOf(me.user_id);
        synchronized (backend.state) {
            // The child's birth month and day are set under the backend's lock, together with the
            // seeding, before any screen reads them.
            child.birth_m = "1";
            child.birth_d = "31";
            HealthRoutes.recordsFromMetas(backend.state, me.user_id,
                    "{\"data_date\":\"" + today + "\",\"weight\":\"55.5\",\"weight_data_type_id\":\"2\"}", null);
            HealthRoutes.recordsFromMetas(backend.state, child.user_id,
                    "{\"data_date\":\"2020-05-31\",\"height\":\"68.2\",\"height_data_type_id\":\"1\"}", null);
        }
        Activity health = openHealth();
        ListView list = health.findViewById(R.id.dataList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("はな", ((TextView) health.findViewById(R.id.name)).getText().toString());

        ListView children = health.findViewById(R.id.healthMenuChildrenList);
        waitFor(() -> children.getAdapter() != null && children.getAdapter().getCount() == 1);
        chooseUser(health, R.id.healthMenuChildrenList, 0, "はなの子");
        // The child's record is shown on the first child tab, so that tab is chosen after
        // switching users.
        click(health, R.id.healthTabChild1Button);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1's item maps data type ids to records; key "1" is the height type given in the
        // child's metas.
        assertEquals("68.2", ((java.util.Map<?, UserData>) list.getAdapter().getItem(1)).get("1").value);
        // born on 31 January, four months old on 31 May
        assertEquals("0歳4ヶ月", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.data_date)).getText().toString());
    }

    /** A member who doesn't share her records shows none, not those of the member shown before. */
    @Test
    public void aMemberWhoDoesNotShareShowsNoRecords() {
        User me = signIn("はな");
        String today = Moment.getFormattedCurrentTimestamp().substring(0, 10);
        synchronized (backend.state) {
            State.Family f = backend.state.familyOf(backend.state.users.get(me.user_id));
            for (String name : new String[] {"たろう", "ばあば"}) {
                State.User u = Core.newUser(backend.state);
                u.name_screen = name;
                u.relationship_id = "1";
                u.manager_user_id = "";
                u.family_id = f.family_id;
                // Only たろう shares records; ばあば holds a record too, and it must stay hidden.
                u.is_share_health_data = name.equals("たろう") ? "1" : "0";
                backend.state.join(u, f);
                HealthRoutes.recordsFromMetas(backend.state, u.user_id,
                        "{\"data_date\":\"" + today + "\",\"weight\":\"70.3\",\"weight_data_type_id\":\"2\"}", null);
            }
        }
        Activity health = openHealth();
        ListView list = health.findViewById(R.id.dataList);
        ListView family = health.findViewById(R.id.healthMenuFamilyList);
        waitFor(() -> family.getAdapter() != null && family.getAdapter().getCount() == 3);
        for (String name : new String[] {"たろう", "ばあば"}) {
            // The row is looked up by its label, so the test does not depend on the list's order.
            int pos = 0;
            while (!name.equals(((HealthMenuRow) family.getAdapter().getItem(pos)).label)) pos++;
            chooseUser(health, R.id.healthMenuFamilyList, pos, name);
            // たろう is shown first, so ばあば's count of 1 shows that the previous member's record is
            // not carried over.
            waitFor(() -> list.getAdapter().getCount() == (name.equals("たろう") ? 2 : 1));
        }
    }
}
