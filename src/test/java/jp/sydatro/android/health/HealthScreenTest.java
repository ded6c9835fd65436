package jp.sydatro.android.health;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.util.Moment;

import org.junit.Test;

import stubs.backend.HealthRoutes;
import stubs.backend.State;

/** Job 1: the health records screen, its list for me and, through the user switcher, for my child. */
public class HealthScreenTest extends HealthBase {
    @Test
    @SuppressWarnings("unchecked")
    public void showsMyRecordsThenMyChildsThroughTheSwitcher() {
        User me = signIn("はな");
        String today = Moment.getFormattedCurrentTimestamp().substring(0, 10);
        String childId;
        synchronized (backend.state) {
            HealthRoutes.recordsFromMetas(backend.state, me.user_id,
                    "{\"data_date\":\"" + today + "\",\"weight\":\"55.5\",\"weight_data_type_id\":\"2\"}", null);
            State.User child = null;
            for (State.User u : backend.state.users.values()) if (me.user_id.equals(u.manager_user_id)) child = u;
            childId = child.user_id;
            HealthRoutes.recordsFromMetas(backend.state, childId,
                    "{\"data_date\":\"" + today + "\",\"height\":\"68.2\",\"height_data_type_id\":\"1\"}", null);
        }
        Activity health = openHealth();
        ListView list = health.findViewById(R.id.dataList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("はな", ((TextView) health.findViewById(R.id.name)).getText().toString());

        ListView children = health.findViewById(R.id.healthMenuChildrenList);
        waitFor(() -> children.getAdapter() != null && children.getAdapter().getCount() == 1);
        children.performItemClick(null, 0, 0);
        waitFor(() -> ((TextView) health.findViewById(R.id.name)).getText().toString().equals("はなの子"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("68.2", ((java.util.Map<?, UserData>) list.getAdapter().getItem(1)).get("1").value);
    }
}
