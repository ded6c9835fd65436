/*
 * Drives the calendar editor through its screens as a user would. Each test signs in, opens the
 * editor from the store tab with a layout chosen, then opens sub-screens from the editor, fills
 * and saves each one, and hands each one's result back to the editor. After each save the test
 * reads the calendar back through the app's own store client to check what the server kept. It
 * also checks what the editor now displays. The photo test advances the main looper by hand,
 * because its screens load pictures in delayed main-thread work.
 */
package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.SelectPhotoByDatePager;
import jp.sydatro.android.living.DeviceMedia;
import jp.sydatro.android.network.StoreCalendarService;
import jp.sydatro.android.network.store.response.CalendarResponse;
import jp.sydatro.android.network.store.response.ChildResponse;
import jp.sydatro.android.network.store.response.PicturesResponse;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Editing the calendar from the top page: layout, message, photos, child, age and growth record. */
public class StoreEditTest extends StoreBase {
    @Test
    public void changesTheLayoutAndTheMessage() throws Exception {
        signIn("はな");
        // The letter layout button is expected to come back from the server as layout type 1.
        Activity edit = editorWithLayout(R.id.letter_calendar_layout);
        assertEquals(1, calendar().getLayoutType());

        click(edit, R.id.edit_message);
        Activity message = launch(nextActivity(edit));
        // The typed text holds a newline, but the saved message is expected without it:
        // "1さいの\nおたんじょうび" must come back as "1さいのおたんじょうび".
        type(message, R.id.messageInputView, "1さいの\nおたんじょうび");
        click(message, R.id.store_message_save_button);
        // Passes the message screen's result into the editor, as returning from it would, before
        // the calendar is read.
        giveResult(message, edit);
        assertEquals("1さいのおたんじょうび", calendar().getMessage());
    }

    /** From the store tab's edit button to the editor, with this layout chosen and saved. */
    private static Activity editorWithLayout(int layoutButton) {
        // Opens the store tab first. Use the two-argument form when the test needs the main
        // activity again, as the photo test does to reopen the editor.
        return editorWithLayout(openStore(), layoutButton);
    }

    /**
     * The edit button sits inside the storeFragment container, so the lookup goes through that
     * container first.
     */
    private static Activity editorWithLayout(Activity main, int layoutButton) {
        main.findViewById(R.id.storeFragment).findViewById(R.id.start_edit).performClick();
        Activity edit = launch(nextActivity(main));
        click(edit, R.id.select_type_button);
        Activity layout = launch(nextActivity(edit));
        click(layout, layoutButton);
        click(layout, R.id.naviSaveButton);
        // By the time this returns the choice is expected to be saved, since the first test
        // asserts the layout type right after.
        giveResult(layout, edit);
        return edit;
    }

    /** The calendar as the backend stand-in now answers it to the app's own store client. */
    private static CalendarResponse.Body calendar() throws Exception {
        // Called again after each save instead of being kept, so each assertion sees the server's
        // latest state.
        return StoreCalendarService.INSTANCE.getInstance().getCalendar().execute().body().getData();
    }

    @Test
    public void choosesTheChildAndSetsTheAgeAndTheGrowthRecord() throws Exception {
        signIn("さくら");
        Activity edit = editorWithLayout(R.id.record_calendar_layout);

        click(edit, R.id.select_child);
        Activity pick = launch(nextActivity(edit));
        // The child list fills asynchronously, so tapping before its adapter is set would find no
        // row.
        waitFor(() -> ((RecyclerView) pick.findViewById(R.id.address_list)).getAdapter() != null);
        // Row 0 is taken as the signed-in user's child, which the editor then shows as "さくらの子".
        tapRow(pick, R.id.address_list, 0);
        click(pick, R.id.store_save_child_button);
        giveResult(pick, edit);
        // The age is read before the change so the next check holds whatever age the child starts
        // with.
        ChildResponse.AgeResponse before = calendar().getChild().getAge();
        assertEquals("さくらの子", text(edit, R.id.name));

        click(edit, R.id.edit_profile);
        Activity age = launch(nextActivity(edit));
        click(age, R.id.store_age_increase_button);
        click(age, R.id.store_save_age_button);
        giveResult(age, edit);
        ChildResponse.AgeResponse after = calendar().getChild().getAge();
        // Ages are compared as total months so a roll-over still passes: 1 year 11 months is 23,
        // plus the one tap is 24, which is 2 years 0 months.
        assertEquals(before.getYear() * 12 + before.getMonth() + 1, after.getYear() * 12 + after.getMonth());
        // The editor shows only the month part, so after a roll-over it would read "0".
        assertEquals(String.valueOf(after.getMonth()), text(edit, R.id.month));

        click(edit, R.id.edit_record);
        Activity record = launch(nextActivity(edit));
        type(record, R.id.store_record_input_height, "98.5");
        type(record, R.id.store_record_input_weight, "15.2");
        type(record, R.id.store_record_input_clothing, "100");
        type(record, R.id.store_record_input_shoe, "16.5");
        click(record, R.id.store_save_record_button);
        giveResult(record, edit);
        ChildResponse.GrowthRecordResponse saved = calendar().getChild().getGrowthRecord();
        // 98.5 and 100 are exact in a double, so zero tolerance is enough.
        assertEquals(98.5, saved.getHeight(), 0);
        assertEquals(100, saved.getClothingSize(), 0);
        assertEquals("98.5", text(edit, R.id.height_number));
    }

    /**
     * The photos: one from the device on each side, uploaded and saved with its crop, the right one brightened;
     * the editor, opened again, shows it brightened, and its photo screen turns the brightening off.
     */
    @Test
    public void choosesADevicePhotoThatIsUploadedForTheCalendar() throws Exception {
        signIn("はな");
        // Granted up front so the photo screen can read device storage without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia.install();
        // Two images in one folder, which the loop below picks at rows 1 and 2 of the device page.
        DeviceMedia.image("Camera", 1);
        DeviceMedia.image("Camera", 2);
        // main is kept because the editor is opened a second time from it near the end.
        Activity main = openStore();
        Activity edit = editorWithLayout(main, R.id.letter_calendar_layout);

        edit.findViewById(R.id.left_image_layout).performClick();
        // open is used instead of launch because the controller is needed later to send the screen
        // to the background and back.
        ActivityController<FragmentActivity> selectScreen = open(nextActivity(edit));
        FragmentActivity select = selectScreen.get();
        // the preview takes the saved pictures 300 ms after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView devicePhotos = null;
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            // The device-photo list is the pager page whose PAGE argument is 1. If no page
            // matches, devicePhotos stays null and the measure below throws.
            if (f instanceof SelectPhotoByDatePager && f.requireArguments().getInt(SelectPhotoByDatePager.Companion.getPAGE()) == 1) {
                devicePhotos = f.requireView().findViewById(R.id.select_photo_tab_content);
            }
        }
        // The list is measured and laid out by hand at 1080 by 1920 so its rows get view holders
        // that can be clicked.
        devicePhotos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        devicePhotos.layout(0, 0, 1080, 1920);
        // a photo on each side; row 0 is the month's heading
        for (int row : new int[] {1, 2}) {
            int side = row == 1 ? R.id.left_gesture_view : R.id.right_gesture_view;
            // The scroll button moves the screen to the right side before the second pick.
            if (row == 2) click(select, R.id.rightScrollButton);
            devicePhotos.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageView).performClick();
            ImageView shown = select.findViewById(side);
            // Polls, advancing the main looper 200 ms per check, until the side shows a bitmap
            // exactly 60 pixels wide.
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return shown.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60;
            });
        }
        // sent to the background and back before the save, the screen keeps the chosen photos
        selectScreen.pause().stop().restart().start().resume();
        // Lets work queued by the resume run before the right side is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ImageView right = select.findViewById(R.id.right_gesture_view);
        Bitmap photo = ((BitmapDrawable) right.getDrawable()).getBitmap();
        // Toggling brightening replaces the drawable's bitmap with a new one of the same width,
        // which the next three lines check.
        click(select, R.id.store_toggle_highlight_button);
        Bitmap brightened = ((BitmapDrawable) right.getDrawable()).getBitmap();
        assertNotSame(photo, brightened);
        assertEquals(photo.getWidth(), brightened.getWidth());
        click(select, R.id.naviSaveButton);
        giveResult(select, edit);

        PicturesResponse.PictureResponse left = calendar().getPictures().getLeft();
        String bucket = app().getString(R.string.photo_calendar_bucket_url);
        assertTrue(left.getPath(), left.getPath().startsWith(bucket + "/pc"));
        // The file map is keyed by the path minus everything before the bucket URL's last slash.
        // For a bucket "x/y/b" and a path "x/y/b/pc1", lastIndexOf gives 3 and the key is
        // "/b/pc1".
        assertNotNull(backend.state.files.get(left.getPath().substring(bucket.lastIndexOf('/'))));
        // A crop was saved with it: a positive x offset and a positive width.
        assertTrue(left.getX() > 0 && left.getWidth() > 0);
        assertFalse(left.getBrightness());
        assertTrue(calendar().getPictures().getRight().getBrightness());

        // Closing and reopening from the same main activity shows what the server kept, not what
        // the first editor still held.
        click(edit, R.id.naviCloseButton);
        main.findViewById(R.id.storeFragment).findViewById(R.id.start_edit).performClick();
        Activity again = launch(nextActivity(main));
        ImageView shown = again.findViewById(R.id.right_image).findViewById(R.id.image);
        // Waits for the reopened editor to load the right photo before that photo's screen is
        // opened from it.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown.getDrawable() instanceof BitmapDrawable;
        });

        again.findViewById(R.id.right_image_layout).performClick();
        Activity off = launch(nextActivity(again));
        // After the scroll the switch shows the right photo's brightening, which was saved on.
        click(off, R.id.rightScrollButton);
        SwitchCompat brightening = off.findViewById(R.id.store_toggle_highlight_button);
        assertTrue(brightening.isChecked());
        // both sides load again, each with its saved crop, the right one brightened
        ImageView offLeft = off.findViewById(R.id.left_gesture_view), offRight = off.findViewById(R.id.right_gesture_view);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return offLeft.getDrawable() != null && offRight.getDrawable() instanceof BitmapDrawable;
        });
        // Turning brightening off and saving must reach the server, as the last line reads it back
        // as false.
        click(off, R.id.store_toggle_highlight_button);
        assertFalse(brightening.isChecked());
        click(off, R.id.naviSaveButton);
        giveResult(off, again);
        assertFalse(calendar().getPictures().getRight().getBrightness());
    }
}
