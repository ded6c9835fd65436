/*
 * Walks a new user through sign-up and checks what the backend state holds afterwards. profile()
 * goes from the start screen to the profile form, enters a name and a relationship, and opens the
 * children screen. fillChild() completes one child form. returnResult() then hands the form's
 * result back to the children screen by hand, because Robolectric does not deliver results between
 * screens that the test launches itself. Each test finishes with registered(), which looks up the
 * signed-in user in the backend by the app's own user id.
 */
package jp.sydatro.android.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.InputChildProfileActivity;
import jp.sydatro.android.activity.regist.RegistrationChildrenActivity;
import jp.sydatro.android.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;

/** A new user enters a profile, then children, and registers. */
public class RegistrationTest extends RegistScreens {
    /** The profile screen, filled in; returns the children screen it opens. */
    private static Activity profile(String name) {
        // The start screen's register button opens one screen, whose start button opens the
        // profile input form.
        Activity input = open(open(start(), R.id.registButton), R.id.start_registration_button);
        // An empty form must not offer the next step.
        assertFalse(input.findViewById(R.id.registration_next_button).isEnabled());
        type(input, R.id.registration_name_edit, name);
        // Opens the relationship picker, so the choice buttons exist before they are read.
        click(input, R.id.registration_relation_select);
        // the picker's button names the relationship that it picks
        String word = ((TextView) input.findViewById(R.id.relationship2Button)).getText().toString();
        click(input, R.id.relationship2Button);
        // Picking a relationship must show the picked word in the select field.
        assertEquals(word, ((TextView) input.findViewById(R.id.registration_relation_select)).getText().toString());
        return open(input, R.id.registration_next_button);
    }

    /** Gives the form's result back to the screen that asked for it. */
    private static void returnResult(Activity from, Activity form) {
        // Feeds the children screen the form's own intent as the request, together with the result
        // code and intent the form set, much as onActivityResult would have delivered them.
        ShadowActivity f = shadowOf(form);
        shadowOf(from).receiveResult(form.getIntent(), f.getResultCode(), f.getResultIntent());
    }

    /** The stand-in's account of the user now signed in, and its children. */
    /** Fills a child form (born 2021-05-05, a girl) and gives it back to the children screen. */
    private static void fillChild(Activity children, Activity child, String name) {
        type(child, R.id.registration_child_name, name);
        click(child, R.id.registration_child_birthday);
        // The birthday click leaves the date picker as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Android's date picker counts months from zero, so 4 is May; the test later expects
        // "2021/5/5".
        picker.updateDate(2021, 4, 5);
        // Only the positive button commits the picked date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(child, R.id.radio_child_female);
        click(child, R.id.registration_child_button);
        // Without this step the children screen never learns about the child.
        returnResult(children, child);
    }

    private static State.User registered(String name) {
        // Reads the app's signed-in user id and fetches that user from the backend; the screen
        // name must be the name entered on the profile form.
        State.User me = backend.state.users.get(User.me().user_id);
        assertEquals(name, me.name_screen);
        return me;
    }

    @Test
    public void registersAParentWithAChild() {
        // No click is needed to open the child form: the children screen opens it by itself as
        // soon as it starts.
        Activity children = profile("はな");
        assertEquals(RegistrationChildrenActivity.class, children.getClass());
        Activity child = launch(nextActivity(children));
        assertEquals(InputChildProfileActivity.class, child.getClass());
        fillChild(children, child, "そら");
        click(children, R.id.register_button);
        // After registering, the app's main screen is started.
        Intent main = nextActivity(children);
        assertEquals(SydatroActivity.class.getName(), main.getComponent().getClassName());

        State.User me = registered("はな");
        // "2" is the relationship id the test expects after picking relationship2Button.
        assertEquals("2", me.relationship_id);
        State.User sora = childOf(me.user_id);
        assertEquals("そら", sora.name_screen);
        // Joins year, month, day and sex as "y/m/d/sex": 2021, 5 (May, from the picker's
        // zero-based 4) and 5, then "2" for the female radio button.
        assertEquals("2021/5/5/2", sora.birth_y + "/" + sora.birth_m + "/" + sora.birth_d + "/" + sora.sex_id);
        // The child must also be listed as a member of the parent's family.
        assertEquals(true, backend.state.families.get(me.family_id).members.contains(sora.user_id));
    }

    @Test
    public void skippingChildrenRegistersAtOnce() {
        Activity children = profile("そうた");
        Activity child = launch(nextActivity(children));
        // An empty child form keeps its submit button disabled.
        assertFalse(child.findViewById(R.id.registration_child_button).isEnabled());
        // The skip link finishes the form without a child, and its result alone completes
        // registration.
        click(child, R.id.registration_child_link);
        returnResult(children, child);
        assertEquals(SydatroActivity.class.getName(), nextActivity(children).getComponent().getClassName());
        State.User me = registered("そうた");
        // With no child, the family holds only the parent.
        assertEquals(1, backend.state.families.get(me.family_id).members.size());
    }

    @Test
    public void takesAtMostThreeChildren() {
        Activity children = profile("みき");
        fillChild(children, launch(nextActivity(children)), "いち");
        // Adds the second and third child. The add button must stay visible while fewer than three
        // children are listed.
        for (String name : new String[] {"に", "さん"}) {
            assertEquals(android.view.View.VISIBLE, children.findViewById(R.id.add_child_button).getVisibility());
            click(children, R.id.add_child_button);
            fillChild(children, launch(nextActivity(children)), name);
        }
        // After three children the add button is gone and the follow-up view is shown.
        assertEquals(android.view.View.GONE, children.findViewById(R.id.add_child_button).getVisibility());
        assertEquals(android.view.View.VISIBLE, children.findViewById(R.id.registration_child_after).getVisibility());
        click(children, R.id.register_button);
        nextActivity(children);
        State.User me = registered("みき");
        // Four members: the parent plus the three children.
        assertEquals(4, backend.state.families.get(me.family_id).members.size());
    }
}
