/*
 * Joins a school by its code from the school landing page and checks each screen along the way. A
 * second test enters a code the backend does not know and expects a toast, with the user not
 * marked as a school member.
 */
package jp.sydatro.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolFeedsActivity;
import jp.sydatro.android.activity.school.SchoolLPActivity;
import jp.sydatro.android.activity.school.SchoolRegisterActivity;
import jp.sydatro.android.activity.school.SchoolRegisterConfirmActivity;
import jp.sydatro.android.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The school page and joining a school by its code, a wrong code refused. */
public class SchoolJoinTest extends SchoolBase {
    @Test
    public void joinsByCodeFromTheSchoolPage() {
        signIn("はな");
        Activity lp = openSchool();
        assertEquals(SchoolLPActivity.class, lp.getClass());
        // The web view's last loaded URL shows which page the landing screen opened.
        String page = shadowOf((WebView) lp.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/pages/follower_app/lp"));
        Activity form = tapNext(lp, R.id.btnStartSchoolForm);
        assertEquals(SchoolRegisterActivity.class, form.getClass());
        fill(form, "SYD501");
        Activity confirm = tapNext(form, R.id.btnConfirmSchoolRegister);
        assertEquals(SchoolRegisterConfirmActivity.class, confirm.getClass());
        // The confirm screen shows the class name that belongs to the entered code.
        assertEquals("ひまわり組", ((TextView) confirm.findViewById(R.id.textClsName)).getText().toString());
        Activity feeds = tapNext(confirm, R.id.btnRegisterSchool);
        assertEquals(SchoolFeedsActivity.class, feeds.getClass());
        // The school flag must be set both in the backend and on the app's local user.
        assertEquals("1", backendMe().is_school);
        assertEquals("1", User.me().is_school);
    }

    @Test
    public void wrongCodeIsRefused() {
        signIn("はな");
        Activity form = tapNext(openSchool(), R.id.btnStartSchoolForm);
        fill(form, "NOPE");
        // A plain click, not tapNext, because a wrong code opens no screen.
        form.findViewById(R.id.btnConfirmSchoolRegister).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("スクールコードが正しくありません。", ShadowToast.getTextOfLatestToast());
        // The user must not be flagged as a school member.
        assertTrue(!"1".equals(backendMe().is_school));
    }
}
