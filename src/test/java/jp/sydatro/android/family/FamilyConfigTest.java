/*
 * Drives the family-settings screens against the backend's in-memory state: creating a family with
 * chosen children, renaming one of several families or the only one, changing the current family's
 * colour, and leaving another family. Each test signs in, reaches the settings screen through
 * openFamilyConfig, taps and types on real views, and then checks both the backend's State records
 * and the app's Family model. Child screens started for a result are fed back to their parent with
 * giveResult, so the parent can go on from where it waited.
 */
package jp.sydatro.android.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.family.ChangeFamilyColorActivity;
import jp.sydatro.android.activity.family.CreateFamilyActivity;
import jp.sydatro.android.activity.family.EditFamilyNameActivity;
import jp.sydatro.android.activity.family.EditFamilyNameListActivity;
import jp.sydatro.android.activity.family.FamilyConfigActivity;
import jp.sydatro.android.activity.family.LeaveFamilyActivity;
import jp.sydatro.android.activity.family.SelectChildrenToShareActivity;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.family.FamilyColor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** Family settings: create a family with chosen children, rename, colour, leave. */
public class FamilyConfigTest extends FamilyBase {
    /**
     * Goes family home, then its settings button, and checks the screen class here, so a wrong
     * screen fails at this step rather than later on a missing view.
     */
    static Activity openFamilyConfig() {
        Activity config = open(openFamily(), R.id.naviConfigButton);
        assertEquals(FamilyConfigActivity.class, config.getClass());
        return config;
    }

    /**
     * Returns the first backend family with exactly this name, or null when none matches, which
     * makes a later field access fail; the loop runs under backend.state's monitor like every
     * other read of that map here.
     */
    static State.Family familyNamed(String name) {
        synchronized (backend.state) {
            for (State.Family f : backend.state.families.values()) if (name.equals(f.family_name)) return f;
        }
        return null;
    }

    @Test
    public void createsAFamilySharingTheChosenChild() {
        signIn("はな");
        Activity create = open(openFamilyConfig(), R.id.config_create_new_family_button);
        assertEquals(CreateFamilyActivity.class, create.getClass());
        // Waits for the form button to carry the "next" label before any tap on it.
        waitFor(() -> create.getString(R.string.text_to_the_next).equals(text(create, R.id.one_button_form_button)));

        // With the name field still empty the tap must be refused with the empty-name alert
        // instead of moving on.
        click(create, R.id.one_button_form_button);
        assertEquals(create.getString(R.string.alert_empty_family_name), dialogMessage());

        type(create, R.id.one_button_form_edit, "じいじの家");
        // closed before its children have come (the stand-in answers nothing while held), the list cancels
        Activity early;
        synchronized (backend.state) {
            // Opening the children list and closing it while the lock is held means the close
            // happens before any backend answer reaches that screen.
            early = open(create, R.id.one_button_form_button);
            click(early, R.id.naviCloseButton);
        }
        // A list closed this early must report RESULT_CANCELED, not a selection.
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(early).getResultCode());
        // Hands the cancel back to the create screen, which stays open so the same button can be
        // tapped a second time.
        giveResult(early, create);
        Activity select = open(create, R.id.one_button_form_button);
        assertEquals(SelectChildrenToShareActivity.class, select.getClass());
        ListView children = select.findViewById(R.id.child_list);
        // Picks only once the adapter holds three rows; the click passes the adapter-built view of
        // position 1.
        waitFor(() -> children.getAdapter() != null && children.getAdapter().getCount() == 3);
        children.performItemClick(cell(children, 1), 1, 0);
        click(select, R.id.finish_selecting_child_button);
        // Returning the selection lets the create screen send the request and finish with
        // RESULT_OK.
        giveResult(select, create);

        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(create).getResultCode());
        State.Family made = familyNamed("じいじの家");
        // Two members: the signed-in user and the one child picked.
        assertEquals(2, made.members.size());
        // The new family also becomes the user's current family in the backend.
        assertEquals(made.family_id, me().family_id);
        // another refresh may be rewriting the table
        waitFor(() -> "じいじの家".equals(Family.getCurrentFamilyName()) && Family.getFamilies().size() == 2);
    }

    @Test
    public void renamesOneOfSeveralFamiliesAndChangesTheColour() {
        signIn("はな");
        // A second family makes the edit button open a list of families instead of the edit screen
        // itself.
        State.Family other = secondFamily("実家");
        Activity list = open(openFamilyConfig(), R.id.config_edit_family_button);
        assertEquals(EditFamilyNameListActivity.class, list.getClass());
        ListView families = list.findViewById(R.id.family_list);
        int pos = 0;
        // Steps over rows that are not Family objects until it reaches the row of the second
        // family.
        while (!(families.getItemAtPosition(pos) instanceof Family)
                || !other.family_id.equals(((Family) families.getItemAtPosition(pos)).getFamilyId())) pos++;
        families.performItemClick(null, pos, 0);
        Activity edit = launch(nextActivity(list));
        assertEquals(EditFamilyNameActivity.class, edit.getClass());
        assertEquals("実家", text(edit, R.id.one_button_form_edit));
        type(edit, R.id.one_button_form_edit, "おばあちゃんち");
        click(edit, R.id.one_button_form_button);
        await(edit::isFinishing);
        // Reads the backend record fetched before the edit, so this passes only if the rename
        // changed that record in place.
        assertEquals("おばあちゃんち", other.family_name);

        Activity home = openFamily();
        click(home, R.id.family_setting_button);
        // The family setting button shows a list dialog; item 1 is the one that leads to the
        // colour screen.
        pickItem(1);
        Activity colour = launch(nextActivity(home));
        assertEquals(ChangeFamilyColorActivity.class, colour.getClass());
        ((RadioGroup) colour.findViewById(R.id.family_color_group)).check(FamilyColor.getFamilyColorGroupId(4));
        click(colour, R.id.one_button_form_button);
        waitFor(colour::isFinishing);
        // The backend keeps the colour as the string "4" while the app's model gives it as the int
        // 4.
        assertEquals("4", backend.state.families.get(me().family_id).color);
        assertEquals(4, Family.getCurrentFamily().getColor());
    }

    @Test
    public void renamesTheOnlyFamilyWithoutAList() {
        signIn("はな");
        // With just one family the edit button goes straight to the edit screen, no list in
        // between.
        Activity edit = open(openFamilyConfig(), R.id.config_edit_family_button);
        assertEquals(EditFamilyNameActivity.class, edit.getClass());
        type(edit, R.id.one_button_form_edit, "うちの家族");
        click(edit, R.id.one_button_form_button);
        await(edit::isFinishing);
        assertEquals("うちの家族", backend.state.families.get(me().family_id).family_name);
    }

    @Test
    public void leavesAnotherFamilyOnlyWithEveryCheck() {
        signIn("はな");
        State.Family other = secondFamily("実家");
        Activity leaveList = open(openFamilyConfig(), R.id.config_leave_family_button);
        ListView families = leaveList.findViewById(R.id.family_list);
        int pos = 0;
        while (!(families.getItemAtPosition(pos) instanceof Family)
                || !other.family_id.equals(((Family) families.getItemAtPosition(pos)).getFamilyId())) pos++;
        families.performItemClick(null, pos, 0);
        Activity leave = launch(nextActivity(leaveList));
        assertEquals(LeaveFamilyActivity.class, leave.getClass());
        CompoundButton children = leave.findViewById(R.id.remove_family_check_children);
        // Waits until the children box is shown before checking it.
        waitFor(children::isShown); // my child is in that family too

        ((CompoundButton) leave.findViewById(R.id.remove_family_check_content)).setChecked(true);
        ((CompoundButton) leave.findViewById(R.id.remove_family_check_irreversible)).setChecked(true);
        // Two of the three boxes checked is not enough: the submit is refused with the unchecked
        // alert.
        click(leave, R.id.one_button_form_button);
        assertEquals(leave.getString(R.string.alert_leave_family_unchecked), dialogMessage());

        children.setChecked(true);
        // With all three checked the submit raises a confirmation dialog, whose positive button
        // confirm taps.
        click(leave, R.id.one_button_form_button);
        confirm();
        await(leave::isFinishing);
        // The user is gone from that family's member list in the backend.
        assertFalse(other.members.contains(me().user_id));
        waitFor(() -> Family.getFamilies().size() == 1);
        // The toast must name the family that was left; it also serves as the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("実家"));
    }
}
