package jp.sydatro.android.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.sydatro.android.MainActivity;
import jp.sydatro.android.R;

import org.junit.Test;

import stubs.backend.State;

/**
 * A user who joined a family from an invitation gets the invited-user tutorial once the
 * invitation's result is closed; with no post on the home screen the steps about a post are skipped.
 */
public class InvitedTutorialTest extends PushAppTest {
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View overlay(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).findViewWithTag("tutorial_view");
    }

    private static void waitForStep(Activity a, int index) {
        waitFor(() -> overlay(a) != null
                && ("invited_user_tutorial_1_" + index).equals(overlay(a).getTag(R.string.tutorial_index_key)));
    }

    @Test
    public void invitedUserSeesTheStepsAndSkipsThoseAboutAPost() {
        String[] mama = account("ママ");
        State.Family f = null;
        for (State.User u : backend.state.users.values()) if (mama[0].equals(u.user_login_id)) f = backend.state.families.get(u.family_id);
        backend.state.invitations.put("tut1", f.family_id);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/?invitation_h=tut1&manager_name=mama&family_name=yamada"))
                .setClassName(app(), MainActivity.class.getName()));
        Activity top = launch(nextActivity());
        click(top.findViewById(R.id.ivtParticipationButton));
        Activity input = launch(nextActivity(top));
        ((TextView) input.findViewById(R.id.registration_name_edit)).setText("ばあば");
        click(input.findViewById(R.id.registration_relation_select));
        click(input.findViewById(R.id.relationship5Button));
        click(input.findViewById(R.id.registration_next_button));
        Activity main = launch(nextActivity(input));

        waitFor(() -> main.findViewById(R.id.abstractDialogCloseButton) != null);
        click(main.findViewById(R.id.abstractDialogCloseButton));
        waitForStep(main, 0);
        click(overlay(main));
        waitForStep(main, 1);
        click(main.findViewById(R.id.tutorial_invitation_balloon_clickable));
        waitForStep(main, 2);
        // the reply step: no post on the home screen, so the two steps about liking a post are skipped
        click(overlay(main));
        waitForStep(main, 5);
        assertEquals(View.VISIBLE, overlay(main).getVisibility());
    }
}
