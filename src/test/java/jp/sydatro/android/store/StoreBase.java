/*
 * Shared steps of the store tests. openStore and openMenu reach the store tab and its menu screen.
 * click, confirm and tapRow each perform a tap and then call waitFor with a condition that is
 * already true before returning. type and text set and read a view's text by id, and find searches
 * a view tree depth first for the first view of a given class.
 */
package jp.sydatro.android.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;

import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the store tests: the store tab from the program's start, its menu, forms. */
abstract class StoreBase extends AppTest {
    /** From the program's start, taps the store tab; returns the tab host once the calendar is shown. */
    static Activity openStore() {
        Activity main = start();
        main.findViewById(R.id.tabStoreButton).performClick();
        // The tab is taken as ready only when the calendar preview exists and is visible.
        waitFor(() -> main.findViewById(R.id.calendar_preview) != null
                && main.findViewById(R.id.calendar_preview).getVisibility() == View.VISIBLE);
        checkScreen(main);
        return main;
    }

    /** The store top's menu button. */
    static Activity openMenu(Activity main) {
        // The menu button is searched for within the storeFragment view rather than in the whole
        // activity.
        main.findViewById(R.id.storeFragment).findViewById(R.id.naviConfigButton).performClick();
        return launch(nextActivity(main));
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        waitFor(() -> true);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static void confirm() {
        // Takes the most recent dialog as an android.app.AlertDialog; with no dialog shown d is
        // null and getButton throws a NullPointerException.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    static <T extends View> T find(View v, Class<T> c) {
        // The view itself is tested before its children, so a matching root is returned at once;
        // children are searched in index order, and null comes back when nothing matches.
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Lays out a RecyclerView and taps the row at the position. */
    static void tapRow(Activity a, int listId, int position) {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(listId);
        // An exact 1080 by 1920 measure and layout gives the row at position a holder before it is
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> true);
    }
}
