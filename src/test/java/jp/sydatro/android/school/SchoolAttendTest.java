/*
 * Checks attendance reports sent from the school settings. The test reads the backend's "school"
 * entry through reflection to find what was saved. attends() keeps only the current user's reports
 * from its private list, and field() reads any declared field by name. One test sends an absence
 * with a reason and a message. The other sends an empty form and expects an input-error alert with
 * nothing saved.
 */
package jp.sydatro.android.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolAttendFormActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** An attendance report for a class, from the school settings. */
public class SchoolAttendTest extends SchoolBase {
    @Test
    public void reportsAnAbsence() throws Exception {
        signIn("はな");
        Activity feeds = join("SYD501");
        // Settings first, then the attendance button on the settings screen.
        Activity form = tapNext(tapNext(feeds, R.id.naviConfigButton), R.id.btnAttend);
        assertEquals(SchoolAttendFormActivity.class, form.getClass());
        click(form, R.id.btnAbsence);
        click(form, R.id.selectReason);
        // Picks the first reason in the list; it is expected to be saved as "体調不良".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((TextView) form.findViewById(R.id.attendMessage)).setText("熱があります");
        form.findViewById(R.id.btnSendAttend).performClick();
        // The form closes itself once the report is sent, so its finishing marks the end of the
        // send.
        waitFor(form::isFinishing);
        List<?> attends = attends();
        assertEquals(1, attends.size());
        assertEquals("欠席", field(attends.get(0), "kind"));
        assertEquals("体調不良", field(attends.get(0), "reason"));
        assertEquals("熱があります", field(attends.get(0), "message"));
    }

    @Test
    public void refusesAReportWithoutKind() throws Exception {
        signIn("はな");
        Activity form = tapNext(tapNext(join("SYD501"), R.id.naviConfigButton), R.id.btnAttend);
        form.findViewById(R.id.btnSendAttend).performClick();
        // The condition is always true, so this only lets the main looper run until the alert is
        // shown.
        waitFor(() -> true);
        assertEquals("入力エラー", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, attends().size());
    }

    private static List<?> attends() throws Exception {
        Object school = backend.state.ext.get("school");
        Field f = school.getClass().getDeclaredField("attends");
        f.setAccessible(true);
        List<Object> mine = new java.util.ArrayList<>();
        // Filters on Me.getUserId(), so reports from other users in the backend are not counted.
        for (Object a : (List<?>) f.get(school)) if (jp.sydatro.android.util.Me.getUserId().equals(field(a, "userId"))) mine.add(a);
        return mine;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only looks at the object's own class: a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
