/*
 * Tests the profile editor for the signed-in user and the removal of another adult from the
 * current family. The first test sets a known relationship, grants storage permission, fills the
 * form, returns a cropped face file as the camera screen's result and checks the backend record
 * and User.me(). The second adds an adult to the current family straight in the backend state,
 * reaches his edit screen from the family grid and walks the delete screen's check boxes and
 * confirmation.
 */
package jp.sydatro.android.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.config.ConfigEditProfileActivity;
import jp.sydatro.android.activity.family.DeleteFamilyActivity;
import jp.sydatro.android.model.Relationship;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.family.FamilyColor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Core;
import stubs.backend.State;

/** Edit profile (name, relationship, birthday, face) and remove a member. */
public class ProfileTest extends FamilyBase {
    @Test
    public void editsMyOwnProfileWithAFaceImage() throws Exception {
        signIn("はな");
        // A known starting relationship, so the field's first text can be checked against
        // Relationship.getName("2").
        me().relationship_id = "2";
        // Grants the app storage write permission before the face image flow.
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity edit = open(openMenu(), R.id.btnProfile);
        assertEquals(ConfigEditProfileActivity.class, edit.getClass());
        assertEquals(Relationship.getName("2"), text(edit, R.id.editRelationship));

        type(edit, R.id.nameEditText, "");
        click(edit, R.id.btnUpdateProfile);
        // An empty name is refused; the dialog text contains the empty-name alert and may say
        // more.
        assertTrue(dialogMessage().contains(edit.getString(R.string.alert_empty_name)));

        type(edit, R.id.nameEditText, "はなこ");
        click(edit, R.id.editRelationship);
        click(edit, R.id.relationship3Button);
        // GregorianCalendar months start at zero, so month 4 is May and the backend later stores
        // birth_m "5".
        type(edit, R.id.birthEditText, Moment.getJapanizedDate(new GregorianCalendar(1990, 4, 6).getTime()));
        click(edit, R.id.sexFemaleButton);

        click(edit, R.id.cameraButton);
        // The camera button starts a screen for a result; its intent is needed to answer it.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File face = new File(app().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            // Writes a 40x40 JPEG into the cache dir and hands its path back under
            // "croppedImgPath" as the crop result.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("croppedImgPath", face.getPath()));

        click(edit, R.id.btnUpdateProfile);
        // The finish toast shows the save went through; on a time-out await reports the last toast
        // and dialog.
        await(() -> edit.getString(R.string.message_finish_registering_profile).equals(ShadowToast.getTextOfLatestToast()));
        State.User mine = me();
        assertEquals("はなこ", mine.name_screen);
        assertEquals("3", mine.relationship_id);
        assertEquals("1990", mine.birth_y);
        assertEquals("5", mine.birth_m);
        assertEquals("2", mine.sex_id);
        // A face filename is recorded once the image has been uploaded, and the app's user must
        // hold the same one.
        assertNotNull(mine.face_image_s3filename);
        assertEquals("はなこ", User.me().name_screen);
        assertEquals("3", User.me().relationship_id);
        assertEquals(mine.face_image_s3filename, User.me().face_image_s3filename);
    }

    @Test
    public void removesAnotherAdultOnlyWithEveryCheck() {
        signIn("はな");
        State.User dad;
        synchronized (backend.state) {
            // Builds an adult with no manager and a login mail made unique by his user id, joins
            // him to the current family, and sets that family's colour to 3 for the icon check
            // below.
            dad = Core.newUser(backend.state);
            dad.name_screen = "たろう";
            dad.relationship_id = "1";
            dad.manager_user_id = "";
            dad.user_login_id = "dad" + dad.user_id + "@example.com";
            State.Family f = backend.state.families.get(me().family_id);
            backend.state.join(dad, f);
            dad.family_id = f.family_id;
            f.color = "3";
        }
        Activity home = openFamily();
        GridView grid = home.findViewById(R.id.family_grid);
        int pos = 0;
        while (grid.getAdapter().getItem(pos) == null || !dad.user_id.equals(((jp.sydatro.android.model.Person) grid.getAdapter().getItem(pos)).getUserId())) pos++;
        FamilyTest.tapFace(cell(grid, pos));
        // Any of the three edit-button variants, whichever is shown.
        FamilyTest.clickVisible(home, R.id.personEditButtonLong, R.id.personEditButton, R.id.personEditButtonGray);
        Activity edit = launch(nextActivity(home));
        assertEquals("たろう", text(edit, R.id.nameEditText));

        Activity confirmScreen = open(edit, R.id.deleteButton);
        assertEquals(DeleteFamilyActivity.class, confirmScreen.getClass());
        // The delete screen's icon must be the drawable resource FamilyColor gives for colour 3.
        assertEquals(FamilyColor.getIcon(3), shadowOf(((ImageView) confirmScreen.findViewById(R.id.remove_family_icon))
                .getDrawable()).getCreatedFromResId());
        // Submitting with no boxes checked is refused with the unchecked alert.
        click(confirmScreen, R.id.one_button_form_button);
        assertEquals(confirmScreen.getString(R.string.alert_delete_family_unchecked), dialogMessage());
        ((CompoundButton) confirmScreen.findViewById(R.id.remove_family_check_content)).setChecked(true);
        ((CompoundButton) confirmScreen.findViewById(R.id.remove_family_check_irreversible)).setChecked(true);
        click(confirmScreen, R.id.one_button_form_button);
        // With both boxes checked the submit asks for confirmation first.
        assertEquals(confirmScreen.getString(R.string.confirm_delete_family), dialogMessage());
        confirm();
        // Handing the delete screen's result back to the edit screen lets it finish.
        giveResult(confirmScreen, edit);
        waitFor(() -> !backend.state.families.get(me().family_id).members.contains(dad.user_id));
        await(edit::isFinishing);
        // the app forgets the member when the answer arrives, after the backend has removed it
        await(() -> jp.sydatro.android.model.Family.getActiveFamilyUsers().stream().noneMatch(u -> dad.user_id.equals(u.user_id)));
    }
}
