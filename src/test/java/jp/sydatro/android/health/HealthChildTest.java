/*
 * Drives child registration from the health screen: a name, a birth date from the date picker and
 * a sex, then the photo step is skipped, after which the first-record form opens for the new
 * child. The test checks the child held in the backend state, enters four first measurements and
 * checks their stored order. It then passes each screen's result back so that the health screen
 * ends up showing the child.
 */
package jp.sydatro.android.health;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;

/** Register a child from the health menu and enter its first growth record. */
public class HealthChildTest extends HealthBase {
    @Test
    public void registersAChildAndItsFirstRecord() {
        User me = signIn("はな");
        Activity health = openHealth();
        click(health, R.id.addChildRow);
        Activity create = launch(nextActivity(health));
        type(create, R.id.nameEditText, "そら");
        click(create, R.id.birthEditText);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the backend stores 2023/05/05.
        picker.getDatePicker().updateDate(2023, 4, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(create, R.id.sexFemaleButton);
        click(create, R.id.healthRegistChildButton);
        click(create, R.id.registChildPhotoSkip);

        Activity first = launch(nextActivity(create));
        // The first-record form carries the new child's id in its "userId" extra, which is the key
        // into the backend's users.
        State.User child = backend.state.users.get(first.getIntent().getStringExtra("userId"));
        assertEquals("そら", child.name_screen);
        assertEquals("2023/05/05", child.birth_y + "/" + child.birth_m + "/" + child.birth_d);
        assertEquals(me.user_id, child.manager_user_id);
        type(first, R.id.heightEditText, "80.5");
        click(first, R.id.kilogramButton);
        type(first, R.id.weightEditText, "10.2");
        type(first, R.id.clothEditText, "80");
        type(first, R.id.shoesEditText, "13");
        click(first, R.id.healthChildInitialInputRegistButton);
        waitFor(() -> records(child.user_id).size() == 4);
        assertEquals(java.util.Arrays.asList("1=80.5", "2=10.2", "18=80", "19=13"), records(child.user_id));

        // Results are handed back innermost first: from the form to the create screen, then from
        // the create screen to the health screen.
        giveResult(first, create);
        giveResult(create, health);
        waitFor(() -> ((TextView) health.findViewById(R.id.name)).getText().toString().equals("そら"));
    }
}
