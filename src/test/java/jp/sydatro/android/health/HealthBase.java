package jp.sydatro.android.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.model.User;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.HealthRoutes;

/** Shared steps of the health tests: the health screen from the program's start, forms, records. */
abstract class HealthBase extends AppTest {
    /** From the program's start: home → settings → health records; returns the health screen. */
    static Activity openHealth() {
        Activity main = start();
        // the home screen's first refresh stores the family's users (the health menu lists them)
        waitFor(() -> main.findViewById(R.id.naviConfigButton) != null && User.loadAll(User.class).size() > 1);
        click(main, R.id.naviConfigButton);
        Activity config = launch(nextActivity(main));
        click(config, R.id.btnHealth);
        return launch(nextActivity(config));
    }

    /** The sharing settings, the one row of the health screen's other menu. */
    static Activity openSharing(Activity health) {
        ListView other = health.findViewById(R.id.healthMenuOtherList);
        waitFor(() -> other.getAdapter() != null && other.getAdapter().getCount() == 1);
        other.performItemClick(null, 0, 0);
        return launch(nextActivity(health));
    }

    /**
     * Taps the row of the menu's user list, again while the app refuses it for a request on its
     * way (its toast), until the screen shows that user.
     */
    static void chooseUser(Activity health, int listId, int position, String name) {
        ListView list = health.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        ShadowToast.reset();
        list.performItemClick(null, position, 0);
        waitFor(() -> {
            if (ShadowToast.showedToast(health.getString(R.string.alert_message_processing))) {
                ShadowToast.reset();
                list.performItemClick(null, position, 0);
            }
            return ((TextView) health.findViewById(R.id.name)).getText().toString().equals(name);
        });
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

    /** Taps the list row (position 0 is the header). */
    static void tapRow(Activity a, int listId, int position) {
        ListView l = a.findViewById(listId);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getItemIdAtPosition(position));
        waitFor(() -> true);
    }

    static void confirm() {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** "type=value" of the backend stand-in's records of the user, in entry order. */
    static List<String> records(String userId) {
        List<String> out = new ArrayList<>();
        synchronized (backend.state) {
            for (HealthRoutes.Rec r : HealthRoutes.data(backend.state).recs.values()) {
                if (r.user_id.equals(userId)) out.add(r.data_type + "=" + r.value);
            }
        }
        return out;
    }
}
