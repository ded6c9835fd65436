package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.model.TutorialHistory;
import jp.sydatro.android.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A new user's first-user tutorial shows its steps screen by screen, in order. */
public class TutorialTest extends PushAppTest {
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity open(Activity a, int id) {
        click(a, id);
        return launch(nextActivity(a));
    }

    /** The tutorial step on the screen (its key), or null. */
    static String step(Activity a) {
        View v = ((ViewGroup) a.findViewById(android.R.id.content)).findViewWithTag("tutorial_view");
        return v == null ? null : (String) v.getTag(R.string.tutorial_index_key);
    }

    /** Registers a parent and one child from the registration top screen; returns the home screen. */
    static Activity register(Activity top) {
        Activity input = open(open(top, R.id.registButton), R.id.start_registration_button);
        ((TextView) input.findViewById(R.id.registration_name_edit)).setText("はな");
        click(input, R.id.registration_relation_select);
        click(input, R.id.relationship2Button);
        Activity children = open(input, R.id.registration_next_button);
        Activity child = launch(nextActivity(children));
        click(child, R.id.registration_child_link);
        ShadowActivity c = shadowOf(child);
        shadowOf(children).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        return launch(nextActivity(children));
    }

    @Test
    public void firstUserSeesTheStepsInOrder() {
        Activity main = register(start());

        // Remote Config's default doesn't let the tutorial be skipped: version 1, no skip link.
        waitFor(() -> step(main) != null);
        assertEquals("first_user_tutorial_1_0", step(main));
        assertNull(main.findViewById(R.id.skipLink));
        click(main, R.id.tutorial_registration_first_clickable);
        waitFor(() -> "first_user_tutorial_1_1".equals(step(main)));
        assertEquals(0, TutorialHistory.Companion.getMaxIndex("first_user_tutorial", 1, User.me().user_id).getIndex());
    }
}
