/*
 * Tests sharing a child with another family and the per-family print auto-selection setting, both
 * shown as a list of families with a check box per row. rowOf finds a family's row by whatever
 * that row holds, and tapRow clicks it with the view the adapter builds. Each test taps a row,
 * waits for the backend State to change, then waits for the row's check box to match.
 */
package jp.sydatro.android.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.family.SettingPrintAutoSelectionActivity;
import jp.sydatro.android.activity.family.ShareChildActivity;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Family;

import org.junit.Test;

import stubs.backend.State;

/** Sharing a child with another family; the print auto-selection setting. */
public class ShareTest extends FamilyBase {
    /** The list position of the family's row (the list has a header row). */
    static int rowOf(ListView list, String familyId) {
        // For each position, matches a FamilyStatus item, a Family item, or a check box whose tag
        // is the family id, and returns the first position that matches.
        for (int pos = 0; pos < list.getCount(); pos++) {
            View row = cell(list, pos);
            CompoundButton check = row == null ? null : row.findViewById(R.id.family_check);
            Object item = list.getItemAtPosition(pos);
            if (item instanceof jp.sydatro.android.util.family.FamilyStatus
                    && familyId.equals(((jp.sydatro.android.util.family.FamilyStatus) item).getFamilyId())) return pos;
            if (item instanceof Family && familyId.equals(((Family) item).getFamilyId())) return pos;
            if (check != null && familyId.equals(String.valueOf(check.getTag()))) return pos;
        }
        // No row matched this family id.
        throw new AssertionError("no row for " + familyId);
    }

    static void tapRow(ListView list, int pos) {
        // Passes the adapter-built row view, not null, to the click listener.
        list.performItemClick(cell(list, pos), pos, 0);
        waitFor(() -> true);
    }

    @Test
    public void sharesMyChildWithAnotherFamilyAndTakesItBack() {
        signIn("はな");
        State.Family other = secondFamily("実家", false);
        State.User child;
        // The child is the first member of the current family whose is_akachan is "1"; get()
        // throws when there is none.
        synchronized (backend.state) {
            child = backend.state.members(backend.state.families.get(me().family_id)).stream()
                    .filter(u -> "1".equals(u.is_akachan)).findFirst().get();
        }
        Activity home = openFamily();
        GridView grid = home.findViewById(R.id.family_grid);
        // the share button shows once the app's sync has brought the second family
        waitFor(Family::hasMultiFamily);
        FamilyTest.tapFace(cell(grid, 1));
        FamilyTest.clickVisible(home, R.id.personShareChildButton);
        Activity share = launch(nextActivity(home));
        assertEquals(ShareChildActivity.class, share.getClass());
        ListView list = share.findViewById(R.id.family_list);
        // Waits for at least three rows before looking any up.
        waitFor(() -> list.getAdapter() != null && list.getCount() >= 3);

        // Tapping the current family's row is refused with the removing-current-family alert.
        tapRow(list, rowOf(list, me().family_id));
        assertEquals(share.getString(R.string.alert_removing_current_family), dialogMessage());

        tapRow(list, rowOf(list, other.family_id));
        // Sharing adds the other family to the child's family ids and the child to that family's
        // members.
        waitFor(() -> child.familyIds.contains(other.family_id));
        assertTrue(other.members.contains(child.user_id));
        // the app takes taps again once it has the answer: the row is checked
        waitFor(() -> ((CompoundButton) cell(list, rowOf(list, other.family_id)).findViewById(R.id.family_check)).isChecked());

        // Tapping the checked row again asks to confirm, and confirming takes the child back out
        // of that family.
        tapRow(list, rowOf(list, other.family_id));
        confirm();
        waitFor(() -> !child.familyIds.contains(other.family_id));
    }

    @Test
    public void printAutoSelectionIsSavedPerFamily() {
        signIn("はな");
        State.Family other = secondFamily("実家");
        // Turning wpps on for the current family lets Album.isWpps become true, and the settings
        // screen then shows its print category.
        backend.state.families.get(me().family_id).wpps = true;
        Activity home = openFamily();
        waitFor(Album::isWpps);
        Activity config = open(home, R.id.naviConfigButton);
        assertEquals(View.VISIBLE, config.findViewById(R.id.config_category_print).getVisibility());
        Activity print = open(config, R.id.config_print_selection_button);
        assertEquals(SettingPrintAutoSelectionActivity.class, print.getClass());
        ListView list = print.findViewById(R.id.family_list);
        waitFor(() -> list.getAdapter() != null && list.getCount() >= 3);

        tapRow(list, rowOf(list, other.family_id));
        // Only the tapped family's flag turns on; the current family's stays false.
        waitFor(() -> other.printAutoSelection);
        waitFor(() -> ((CompoundButton) cell(list, rowOf(list, other.family_id)).findViewById(R.id.family_check)).isChecked());
        assertFalse(backend.state.families.get(me().family_id).printAutoSelection);
        tapRow(list, rowOf(list, other.family_id));
        // A second tap on the same row turns the flag off again.
        waitFor(() -> !other.printAutoSelection);
    }
}
