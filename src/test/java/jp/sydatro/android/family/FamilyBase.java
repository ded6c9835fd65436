package jp.sydatro.android.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;

import org.robolectric.shadows.ShadowDialog;


/** Shared steps of the settings and family tests. */
abstract class FamilyBase extends AppTest {
    /** From the program's start (signed in), taps the menu button of the living tab: the settings menu. */
    static Activity openMenu() {
        Activity main = start();
        click(main, R.id.naviConfigButton);
        return launch(nextActivity(main));
    }

    /** From the program's start (signed in), taps the family button of the living tab. */
    static Activity openFamily() {
        Activity main = start();
        click(main, R.id.naviFamilyButton);
        return launch(nextActivity(main));
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        waitFor(() -> true);
    }

    /** Taps the view and opens the screen it starts. */
    static <T extends Activity> T open(Activity a, int id) {
        click(a, id);
        return launch(nextActivity(a));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on screen, or null. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Hands an activity's result back to the screen that started it for a result. */
    protected static void giveResult(Activity from, Activity to) {
        await(from::isFinishing);
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor(() -> true);
    }

    /** The cell at the adapter position of a grid or list, as its adapter builds it. */
    static View cell(android.widget.AdapterView<?> grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Picks an item of the list dialog on screen. */
    static void pickItem(int index) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        waitFor(() -> true);
    }

    /** waitFor, telling on a time-out what the screen last said (toast, dialog). */
    static void await(java.util.function.BooleanSupplier condition) {
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    + "; dialog: " + dialogMessage());
        }
    }
}
