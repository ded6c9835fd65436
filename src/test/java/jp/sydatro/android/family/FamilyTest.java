/*
 * Tests the family home screen: its member grid, adding a member by picking a relationship,
 * copying that member's invitation, and switching the current family from the family list, which
 * is refused while a post is uploading. tapFace and clickVisible are shared tap helpers that
 * ProfileTest and ShareTest call too. After each action the tests check the backend State and the
 * app's own models.
 */
package jp.sydatro.android.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.family.FamilyActivity;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.TmpUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** Family home: members, adding and inviting a member, switching the current family. */
public class FamilyTest extends FamilyBase {
    /**
     * Taps the face area of a grid cell, then calls waitFor with a condition already met, the same
     * settle step the other tap helpers use.
     */
    static void tapFace(View cell) {
        cell.findViewById(R.id.faceImageArea).performClick();
        waitFor(() -> true);
    }

    /**
     * Clicks the first of the given views that exists and is shown, so one call covers layout
     * variants of a button; for ids (long, short) it taps long when shown, otherwise short, and
     * fails when neither is.
     */
    static void clickVisible(Activity a, int... ids) {
        for (int id : ids) {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) {
                v.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("none of the buttons is shown");
    }

    @Test
    public void homeListsMembersAddsOneAndCopiesTheInvitation() {
        signIn("はな");
        Activity home = openFamily();
        assertEquals(FamilyActivity.class, home.getClass());
        assertTrue(text(home, R.id.current_family_name).contains("はなの家族"));
        GridView grid = home.findViewById(R.id.family_grid);
        assertEquals(3, grid.getAdapter().getCount()); // me, my child, the add cell

        // Position 2 is the add cell; tapping it brings up the relationship grid.
        tapFace(cell(grid, 2));
        GridView relationships = home.findViewById(R.id.personGrid);
        int picked = 0;
        while (!"2".equals(((jp.sydatro.android.model.Relationship) relationships.getAdapter().getItem(picked)).relationship_id)) picked++;
        cell(relationships, picked).findViewById(R.id.relationshipImage).performClick();
        // Adding the member grows the grid from three cells to four.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        State.TmpUser added = backend.state.tmpUsers.values().iterator().next();
        assertEquals("2", added.relationship_id);
        // The app also stored exactly one TmpUser locally.
        assertEquals(1, jp.sydatro.android.model.ModelBase.countAll(TmpUser.class));

        tapFace(cell(grid, 2)); // me, my child, the new member, the add cell
        // Either variant of the invite button, whichever is shown.
        clickVisible(home, R.id.personInviteButtonLong, R.id.personInviteButton);
        waitFor(() -> dialogMessage() != null);
        // Item 2 of the invite list dialog copies the invitation to the clipboard.
        pickItem(2);
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must carry the new member's invitation hash as the invitation_h
        // parameter, and the backend then marks it invited.
        assertTrue(copied, copied.contains("invitation_h=" + added.invHash));
        assertEquals("1", added.is_invited);
    }

    @Test
    public void switchesTheCurrentFamilyUnlessAPostIsUploading() {
        signIn("はな");
        State.Family other = secondFamily("実家");
        Activity home = openFamily();
        AdapterView<?> list = home.findViewById(R.id.familyList);
        int pos = 0;
        while (!(list.getItemAtPosition(pos) instanceof Family)) pos++;
        assertEquals(other.family_id, ((Family) list.getItemAtPosition(pos)).getFamilyId());

        // Sets the global upload flag; the finally block clears it so the tests after this one see
        // it unset.
        GlobalVars.isPostingTweet = true;
        try {
            list.performItemClick(null, pos, 0);
            waitFor(() -> true);
            assertEquals(home.getString(R.string.alert_message_posting_tweet), ShadowToast.getTextOfLatestToast());
            // The refused tap leaves the backend's current family unchanged.
            assertFalse(other.family_id.equals(me().family_id));
        } finally {
            GlobalVars.isPostingTweet = false;
        }

        // A fresh home screen, tapped at the same list position, now with no upload in progress.
        Activity again = openFamily();
        list = again.findViewById(R.id.familyList);
        list.performItemClick(null, pos, 0);
        waitFor(again::isFinishing);
        // A successful switch finishes the home screen with RESULT_OK and moves both backend and
        // app to the second family.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(other.family_id, me().family_id);
        assertEquals(other.family_id, Family.getCurrentFamily().getFamilyId());
    }
}
