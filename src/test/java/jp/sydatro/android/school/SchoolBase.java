package jp.sydatro.android.school;

import android.app.Activity;
import android.view.View;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.util.Me;

import stubs.backend.State;

/** Shared steps of the school tests: from the program's start to the school entry of the settings. */
abstract class SchoolBase extends AppTest {
    /** Start, the settings button of the home tab, then the school row; returns the screen it opens. */
    static Activity openSchool() {
        Activity main = start();
        Activity config = tapNext(main, R.id.naviConfigButton);
        return tapNext(config, R.id.btnSchool);
    }

    /** Taps the view and launches the screen that the tap started. */
    static Activity tapNext(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        return launch(nextActivity(a));
    }

    static State.User backendMe() {
        synchronized (backend.state) {
            return backend.state.users.get(Me.getUserId());
        }
    }
}
