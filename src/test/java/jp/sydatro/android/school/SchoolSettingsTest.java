/*
 * Opens the school notice settings after joining a school, waits until the switch loads as on,
 * turns it off, and checks that the backend saved the change.
 */
package jp.sydatro.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolNoticeSettingActivity;

import org.junit.Test;

/** The school settings' notices switch, loaded from and saved to the server. */
public class SchoolSettingsTest extends SchoolBase {
    @Test
    public void turnsSchoolNoticesOff() {
        signIn("はな");
        Activity feeds = join("SYD501");
        Activity notice = tapNext(tapNext(feeds, R.id.naviConfigButton), R.id.btnPushNotification);
        assertEquals(SchoolNoticeSettingActivity.class, notice.getClass());
        CompoundButton toggle = notice.findViewById(R.id.toggleSchoolNoticeGCM);
        // The switch reflects the server's value only after loading, so checking it any earlier
        // could see the default.
        waitFor(toggle::isChecked);
        toggle.performClick();
        // Turning the switch off must save "0" under the "school01" key of the user's push
        // settings in the backend.
        waitFor(() -> "0".equals(backendMe().pushSettings.get("school01")));
        assertTrue(!toggle.isChecked());
    }
}
