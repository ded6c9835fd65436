package jp.sydatro.android.school;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.util.Me;

import org.junit.Before;

import stubs.backend.State;

/** Shared steps of the school tests: from the program's start to the school entry of the settings. */
abstract class SchoolBase extends AppTest {
    /**
     * ButterKnife's click debouncing re-enables clicks from a posted task; a test that ends before
     * the looper runs it would leave later tests' clicks dropped.
     */
    @Before
    public void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Taps the view and lets the looper run (ButterKnife drops a second tap in the same turn). */
    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        waitFor(() -> true);
    }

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

    /** Joins the school of the code through the school page and its form; returns the feed screen. */
    static Activity join(String code) {
        Activity form = tapNext(openSchool(), R.id.btnStartSchoolForm);
        fill(form, code);
        Activity feeds = tapNext(tapNext(form, R.id.btnConfirmSchoolRegister), R.id.btnRegisterSchool);
        waitFor(() -> rows((ListView) feeds.findViewById(R.id.feedList)) > 0);
        return feeds;
    }

    static void fill(Activity form, String code) {
        ((TextView) form.findViewById(R.id.editInvitationCode)).setText(code);
        ((TextView) form.findViewById(R.id.editParentFirstName)).setText("山田");
        ((TextView) form.findViewById(R.id.editParentGivenName)).setText("はな");
        ((TextView) form.findViewById(R.id.editChildName)).setText("たろう");
    }

    /** The rows of a list screen, without its header and footer rows. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The app's own row view at the adapter position of a list. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    static State.User backendMe() {
        synchronized (backend.state) {
            return backend.state.users.get(Me.getUserId());
        }
    }
}
