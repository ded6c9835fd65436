/*
 * Exercises the health input form against the backend state: an adult weight and a blood pressure
 * entered, edited and deleted, and a record posted to the home. It also covers out-of-range and
 * empty values being refused, an edited size keeping its seeded date, and a child's weight in
 * grams. Records are read back from the backend as "type=value" strings. The health list's count
 * includes a header row, so one record gives a count of 2. deleteFirstRecord is the shared last
 * step: it opens that one record in edit mode and deletes it.
 */
package jp.sydatro.android.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;

import org.junit.Test;

import stubs.backend.HealthRoutes;

/** Enter, edit and delete a record; values out of range are refused with the validator's messages. */
public class HealthRecordTest extends HealthBase {
    @Test
    public void entersEditsAndDeletesMyWeight() {
        User me = signIn("はな");
        Activity health = openHealth();
        click(health, R.id.healthInputButton);
        Activity form = launch(nextActivity(health));
        type(form, R.id.inputHeight, "170");
        type(form, R.id.inputWeight, "65");
        click(form, R.id.healthNewPostButton);
        waitFor(() -> records(me.user_id).size() == 2);
        // Height 170 gets no record of its own; the second value follows from both inputs: 65 /
        // 1.70² = 22.49, kept as 22.5.
        assertEquals(Arrays.asList("2=65", "7=22.5"), records(me.user_id));
        giveResult(form, health);
        ListView list = health.findViewById(R.id.dataList);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Position 1 is the record just entered, below the header.
        tapRow(health, R.id.dataList, 1);
        Activity edit = launch(nextActivity(health));
        type(edit, R.id.inputWeight, "68");
        click(edit, R.id.healthEditPostButton);
        waitFor(() -> records(me.user_id).contains("2=68"));
        // The edit changes the weight in place, so the count stays at 2 rather than gaining a
        // record.
        assertEquals(2, records(me.user_id).size());
        giveResult(edit, health);
        deleteFirstRecord(health, me.user_id);
    }

    /** The blood-pressure tab's form: a morning reading entered, then deleted from its edit mode. */
    @Test
    public void entersAndDeletesMyBloodPressure() {
        User me = signIn("はな");
        Activity health = openHealth();
        click(health, R.id.healthTabAdult2Button);
        click(health, R.id.healthInputButton);
        Activity form = launch(nextActivity(health));
        type(form, R.id.inputPressMMax, "120");
        type(form, R.id.inputPressMMin, "80");
        click(form, R.id.healthNewPostButton);
        // The two readings, maximum and minimum, are stored as two records.
        waitFor(() -> records(me.user_id).size() == 2);
        giveResult(form, health);
        deleteFirstRecord(health, me.user_id);
    }

    /** Opens the list's one record in its form's edit mode and deletes it there. */
    private static void deleteFirstRecord(Activity health, String userId) {
        ListView list = health.findViewById(R.id.dataList);
        // A count of 2 means the header plus one record, which is why position 1 is tapped.
        waitFor(() -> list.getAdapter().getCount() == 2);
        tapRow(health, R.id.dataList, 1);
        Activity delete = launch(nextActivity(health));
        click(delete, R.id.deleteButton);
        confirm();
        // The wait ends only when the user has no records left, so the helper needs the list to
        // hold exactly one.
        waitFor(() -> records(userId).isEmpty());
    }

    /** A record posted to the home too (postTweet, type 4): the records of the answer are kept at once. */
    @Test
    public void recordPostedToTheHomeIsKeptAtOnce() {
        User me = signIn("はな");
        Activity health = openHealth();
        click(openSharing(health), R.id.postLivingCheckBox);
        waitFor(() -> "1".equals(User.me().is_post_health_data));
        click(health, R.id.healthInputButton);
        Activity form = launch(nextActivity(health));
        type(form, R.id.inputHeight, "170");
        type(form, R.id.inputWeight, "65");
        click(form, R.id.healthNewPostButton);
        // No result is handed back here, and the checks run as soon as the form finishes, so the
        // backend's records and the two local UserData rows must already be in place.
        waitFor(form::isFinishing);
        assertEquals(Arrays.asList("2=65", "7=22.5"), records(me.user_id));
        assertEquals(2, UserData.loadAll(UserData.class).size());
    }

    @Test
    public void refusesValuesOutOfRange() {
        User me = signIn("はな");
        Activity health = openHealth();
        click(health, R.id.healthInputButton);
        Activity form = launch(nextActivity(health));
        type(form, R.id.inputHeight, "10");
        type(form, R.id.inputWeight, "301");
        click(form, R.id.healthNewPostButton);
        // Both messages come at once, height before weight, joined by a newline: 10 is refused as
        // a height and 301 as a weight.
        assertEquals("身長を正しく入力してください\n体重を正しく入力してください", alertMessage());
        type(form, R.id.inputHeight, "");
        type(form, R.id.inputWeight, "");
        click(form, R.id.healthNewPostButton);
        // With both fields empty, a single message replaces the per-field ones.
        assertEquals("値を入力してください", alertMessage());
        assertEquals(Collections.emptyList(), records(me.user_id));
        assertTrue(!form.isFinishing());
    }

    /** An edited size record keeps the date it has, which the form shows. */
    @Test
    public void editedSizesKeepTheirDate() {
        String child = childOf(signIn("はな").user_id).user_id;
        synchronized (backend.state) {
            // The record is seeded straight into the backend with a past date, so that the edit
            // can be checked against it.
            HealthRoutes.recordsFromMetas(backend.state, child,
                    "{\"data_date\":\"2024-10-01\",\"cloth\":\"90\",\"cloth_data_type_id\":\"18\"}", null);
        }
        Activity health = openHealth();
        chooseUser(health, R.id.healthMenuChildrenList, 0, "はなの子");
        waitFor(() -> ((TextView) health.findViewById(R.id.latestClothSize)).getText().toString().equals("90"));
        click(health, R.id.sizeLayout);
        Activity form = launch(nextActivity(health));
        assertEquals("2024年10月1日", ((TextView) form.findViewById(R.id.inputDataDate)).getText().toString());
        type(form, R.id.inputClothSize, "100");
        click(form, R.id.healthEditPostButton);
        waitFor(() -> records(child).contains("18=100"));
        synchronized (backend.state) {
            for (HealthRoutes.Rec r : HealthRoutes.data(backend.state).recs.values()) {
                // Only the child's records with value 100 are checked; the earlier wait guarantees
                // that at least one exists.
                if (r.user_id.equals(child) && r.value.equals("100")) assertEquals("2024-10-01", r.data_date);
            }
        }
    }

    /** A child's weight entered in grams is kept as a weight in grams (type 17), and deleted from its edit mode. */
    @Test
    public void entersMyChildsWeightInGramsAndDeletesIt() {
        String child = childOf(signIn("はな").user_id).user_id;
        Activity health = openHealth();
        chooseUser(health, R.id.healthMenuChildrenList, 0, "はなの子");
        click(health, R.id.healthInputButton);
        Activity form = launch(nextActivity(health));
        // The unit is switched to grams before typing, so 3200 is kept as typed under type 17
        // rather than as kilograms.
        click(form, R.id.gramButton);
        type(form, R.id.inputWeight, "3200");
        click(form, R.id.healthNewPostButton);
        waitFor(() -> records(child).contains("17=3200"));
        giveResult(form, health);
        deleteFirstRecord(health, child);
    }
}
