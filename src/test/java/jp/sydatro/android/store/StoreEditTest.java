package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import jp.sydatro.android.R;
import jp.sydatro.android.network.StoreCalendarService;
import jp.sydatro.android.network.store.response.CalendarResponse;

import org.junit.Test;

/** Job 2: editing the calendar from the top page: its layout and its message. */
public class StoreEditTest extends StoreBase {
    @Test
    public void changesTheLayoutAndTheMessage() throws Exception {
        signIn("はな");
        Activity main = openStore();
        main.findViewById(R.id.storeFragment).findViewById(R.id.start_edit).performClick();
        Activity edit = launch(nextActivity(main));

        click(edit, R.id.select_type_button);
        Activity layout = launch(nextActivity(edit));
        click(layout, R.id.letter_calendar_layout);
        click(layout, R.id.naviSaveButton);
        giveResult(layout, edit);
        assertEquals(1, calendar().getLayoutType());

        click(edit, R.id.edit_message);
        Activity message = launch(nextActivity(edit));
        type(message, R.id.messageInputView, "1さいの\nおたんじょうび");
        click(message, R.id.store_message_save_button);
        giveResult(message, edit);
        assertEquals("1さいのおたんじょうび", calendar().getMessage());
    }

    /** The calendar as the backend stand-in now answers it to the app's own store client. */
    private static CalendarResponse.Body calendar() throws Exception {
        return StoreCalendarService.INSTANCE.getInstance().getCalendar().execute().body().getData();
    }
}
