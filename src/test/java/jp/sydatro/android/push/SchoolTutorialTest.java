package jp.sydatro.android.push;

import static jp.sydatro.android.push.TutorialTest.click;
import static jp.sydatro.android.push.TutorialTest.register;
import static jp.sydatro.android.push.TutorialTest.step;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import jp.sydatro.android.HostPlayServices;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.config.ConfigTopActivity;

import org.junit.Test;

/**
 * A user who installed the app from a school's link (App Invite, which Play services hands
 * to the registration top screen) gets the school tutorial: home, then the menu.
 */
public class SchoolTutorialTest extends PushAppTest {
    @Test
    public void userFromASchoolLinkGetsTheSchoolSteps() {
        HostPlayServices.pendingLink = "https://deeplink.example/?school=1";
        Activity top = start();
        waitFor(() -> HostPlayServices.pendingLink == null);
        Activity main = register(top);

        waitFor(() -> "first_school_user_tutorial_1_0".equals(step(main)));
        ((ViewGroup) main.findViewById(android.R.id.content)).findViewWithTag("tutorial_view").performClick();
        waitFor(() -> "first_school_user_tutorial_1_1".equals(step(main)));
        click(main, R.id.tutorial_school_button_clickable);
        Intent config = nextActivity(main);
        assertEquals(ConfigTopActivity.class.getName(), config.getComponent().getClassName());
        Activity menu = launch(config);
        waitFor(() -> "first_school_user_tutorial_1_2".equals(step(menu)));
    }
}
