package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import jp.sydatro.android.R;
import jp.sydatro.android.network.StoreCalendarService;
import jp.sydatro.android.network.store.response.CalendarResponse;
import jp.sydatro.android.network.store.response.ChildResponse;

import org.junit.Test;

/** Job 2: editing the calendar from the top page: layout, message, child, age and growth record. */
public class StoreEditTest extends StoreBase {
    @Test
    public void changesTheLayoutAndTheMessage() throws Exception {
        signIn("はな");
        Activity edit = editorWithLayout(R.id.letter_calendar_layout);
        assertEquals(1, calendar().getLayoutType());

        click(edit, R.id.edit_message);
        Activity message = launch(nextActivity(edit));
        type(message, R.id.messageInputView, "1さいの\nおたんじょうび");
        click(message, R.id.store_message_save_button);
        giveResult(message, edit);
        assertEquals("1さいのおたんじょうび", calendar().getMessage());
    }

    /** From the store tab's edit button to the editor, with this layout chosen and saved. */
    private static Activity editorWithLayout(int layoutButton) {
        Activity main = openStore();
        main.findViewById(R.id.storeFragment).findViewById(R.id.start_edit).performClick();
        Activity edit = launch(nextActivity(main));
        click(edit, R.id.select_type_button);
        Activity layout = launch(nextActivity(edit));
        click(layout, layoutButton);
        click(layout, R.id.naviSaveButton);
        giveResult(layout, edit);
        return edit;
    }

    /** The calendar as the backend stand-in now answers it to the app's own store client. */
    private static CalendarResponse.Body calendar() throws Exception {
        return StoreCalendarService.INSTANCE.getInstance().getCalendar().execute().body().getData();
    }

    @Test
    public void choosesTheChildAndSetsTheAgeAndTheGrowthRecord() throws Exception {
        signIn("さくら");
        Activity edit = editorWithLayout(R.id.record_calendar_layout);

        click(edit, R.id.select_child);
        Activity pick = launch(nextActivity(edit));
        waitFor(() -> ((RecyclerView) pick.findViewById(R.id.address_list)).getAdapter() != null);
        tapRow(pick, R.id.address_list, 0);
        click(pick, R.id.store_save_child_button);
        giveResult(pick, edit);
        ChildResponse.AgeResponse before = calendar().getChild().getAge();
        assertEquals("さくらの子", text(edit, R.id.name));

        click(edit, R.id.edit_profile);
        Activity age = launch(nextActivity(edit));
        click(age, R.id.store_age_increase_button);
        click(age, R.id.store_save_age_button);
        giveResult(age, edit);
        ChildResponse.AgeResponse after = calendar().getChild().getAge();
        assertEquals(before.getYear() * 12 + before.getMonth() + 1, after.getYear() * 12 + after.getMonth());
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
        assertEquals(98.5, saved.getHeight(), 0);
        assertEquals(100, saved.getClothingSize(), 0);
        assertEquals("98.5", text(edit, R.id.height_number));
    }
}
