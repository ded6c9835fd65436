/*
 * Applies for movie plus by tapping a locked movie in the SYD502 feed, then cancels it from the
 * movie plus settings. The test watches the first class in GlobalVars.currentSchoolClses to see
 * the change. Every step that asks for confirmation goes through confirm().
 */
package jp.sydatro.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolMoviePlusActivity;
import jp.sydatro.android.activity.school.SchoolMoviePlusSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Movie plus applied from a locked movie of the feed, then cancelled in its settings. */
public class SchoolMoviePlusTest extends SchoolBase {
    @Test
    public void appliesFromTheFeedAndCancelsInSettings() {
        signIn("はな");
        Activity feeds = join("SYD502");
        ListView list = feeds.findViewById(R.id.feedList);
        waitFor(() -> rows(list) == 2);
        // The second row's view tagged "thumbnail" is the locked movie. Tapping it shows a
        // confirmation before the apply screen opens.
        row(list, 1).findViewWithTag("thumbnail").performClick();
        confirm();
        Activity apply = launch(nextActivity(feeds));
        assertEquals(SchoolMoviePlusActivity.class, apply.getClass());
        apply.findViewById(R.id.btnRequestSchoolMoviePlus).performClick();
        confirm();
        // Hands the apply screen's result back to the feed screen, which then refreshes its
        // classes.
        giveResult(apply, feeds);
        waitFor(() -> GlobalVars.currentSchoolClses.get(0).is_movie_plus);
        assertTrue(GlobalVars.currentSchoolClses.get(0).is_movie_plus);

        Activity settings = tapNext(feeds, R.id.naviConfigButton);
        // The settings screen only shows the movie plus entry visibly once the class has it.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnMoviePlus).getVisibility());
        Activity manage = tapNext(settings, R.id.btnMoviePlus);
        assertEquals(SchoolMoviePlusSettingActivity.class, manage.getClass());
        ListView clses = manage.findViewById(R.id.listView);
        // The toggle on the first class's row turns movie plus off after the confirmation is
        // accepted.
        row(clses, 0).findViewById(R.id.btnToggleMoviePlus).performClick();
        confirm();
        waitFor(() -> !GlobalVars.currentSchoolClses.get(0).is_movie_plus);
        assertFalse(GlobalVars.currentSchoolClses.get(0).is_movie_plus);
    }

    /** Answers the latest confirmation dialog with its positive button. */
    static void confirm() {
        // Waits until the dialog is both created and showing, clicks its positive button, then
        // lets the looper run the click's work.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }
}
