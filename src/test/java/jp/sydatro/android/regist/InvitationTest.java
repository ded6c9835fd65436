/*
 * Each test makes an invitation by mapping a hash to an existing family in
 * backend.state.invitations. It opens the app from a deep link carrying that hash and follows the
 * participation button from there: registration, the main screen of a signed-in user, an unknown
 * hash, the user's own family, or login. Success is checked both on screen and in the backend's
 * family members.
 */
package jp.sydatro.android.regist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.HashMap;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.ProhibitedInvitationActivity;
import jp.sydatro.android.activity.SydatroActivity;
import jp.sydatro.android.activity.regist.InputProfileActivity;
import jp.sydatro.android.model.User;

import org.junit.Test;

import stubs.backend.State;

/** Joining a family from an invitation link, before and after login, and the refusals. */
public class InvitationTest extends RegistScreens {
    /** A family that invites with the given hash; returns it. */
    private static State.Family inviting(String hash) {
        // account returns mail and password, used at index 0 and 1, and user looks up the backend
        // record by mail. The invitation is that user's family.
        State.Family f = backend.state.families.get(user(account("ママ")[0]).family_id);
        backend.state.invitations.put(hash, f.family_id);
        return f;
    }

    private static String link(String hash) {
        // invitation_h carries the hash. manager_name and family_name show up in the dialog, e.g.
        // "mama" and "yamada".
        return "https://deeplink.example/?invitation_h=" + hash + "&manager_name=mama&family_name=yamada";
    }

    private static String dialogText(Activity a) {
        return ((TextView) a.findViewById(R.id.abstractDialogText)).getText().toString();
    }

    @Test
    public void newUserRegistersIntoTheFamily() {
        State.Family f = inviting("new1");
        Activity top = startFrom(link("new1"));
        // The dialog text is built from the link's manager_name and family_name.
        assertEquals("mamaさんから「yamada」への招待が届いています", dialogText(top));
        Activity input = open(top, R.id.ivtParticipationButton);
        assertEquals(InputProfileActivity.class, input.getClass());
        type(input, R.id.registration_name_edit, "ばあば");
        click(input, R.id.registration_relation_select);
        click(input, R.id.relationship5Button);
        click(input, R.id.registration_next_button);
        Intent main = nextActivity(input);
        assertEquals(SydatroActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is handed an invitationMap extra that must hold an invResult entry.
        assertEquals(true, ((HashMap<?, ?>) main.getSerializableExtra("invitationMap")).containsKey("invResult"));
        // Joining is checked on both sides of the backend: the family's member list and the user's
        // family_id.
        assertEquals(true, f.members.contains(User.me().user_id));
        assertEquals(f.family_id, backend.state.users.get(User.me().user_id).family_id);
    }

    @Test
    public void signedInUserJoinsFromTheMainScreen() {
        State.Family f = inviting("old1");
        User me = signIn("パパ");
        Activity main = startFrom(link("old1"));
        assertEquals(SydatroActivity.class, main.getClass());
        click(main, R.id.ivtParticipationButton);
        // Joining from the main screen completes later, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> f.members.contains(me.user_id));
        waitFor(() -> main.findViewById(R.id.abstractDialogText) != null
                && dialogText(main).equals("mamaさんの「yamada」に参加しました"));
    }

    @Test
    public void refusedAndRepeatedInvitations() {
        inviting("dup1");
        signIn("パパ");
        // "unknown" is not in invitations, so joining leads to ProhibitedInvitationActivity.
        Activity main = startFrom(link("unknown"));
        click(main, R.id.ivtParticipationButton);
        assertEquals(ProhibitedInvitationActivity.class.getName(), nextActivity(main).getComponent().getClassName());

        // An invitation to the user's own family is added, so this second link must give the
        // already-joined text instead.
        State.Family mine = backend.state.families.get(User.me().family_id);
        backend.state.invitations.put("mine1", mine.family_id);
        Activity again = startFrom(link("mine1"));
        click(again, R.id.ivtParticipationButton);
        waitFor(() -> again.getString(R.string.invitation_already_joined_text).equals(dialogText(again)));
    }

    @Test
    public void invitedUserWithAnAccountLogsInAndJoins() {
        State.Family f = inviting("log1");
        String[] account = account("パパ");
        // The invited user goes to the profile input screen and from there to login with an
        // existing account.
        Activity input = open(startFrom(link("log1")), R.id.ivtParticipationButton);
        Activity login = open(input, R.id.registered_login);
        type(login, R.id.mailEditText, account[0]);
        type(login, R.id.passwordEditText, account[1]);
        click(login, R.id.loginButton);
        Intent main = nextActivity(login);
        assertEquals(SydatroActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(true, ((HashMap<?, ?>) main.getSerializableExtra("invitationMap")).containsKey("invResult"));
        // Logging in through the invitation also makes that account a member of the inviting
        // family.
        assertEquals(true, f.members.contains(user(account[0]).user_id));
    }
}
