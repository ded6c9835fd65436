/*
 * Walks the address book from the store menu through adding, editing and deleting one address, and
 * checks that an incomplete address is refused. Adding starts from the book's add row. After each
 * save or delete, the input screen's result is handed to the book with giveResult, and the count
 * of the book's address_list adapter is polled. The edit is confirmed by reading the destinations
 * back through StoreCalendarService. Typing a postal code must fill the prefecture spinner and the
 * city field without further input.
 */
package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import jp.sydatro.android.R;
import jp.sydatro.android.network.StoreCalendarService;

import org.junit.Test;

/** The address book from the store menu: add (the postal code fills the address), edit, delete. */
public class StoreDestinationTest extends StoreBase {
    @Test
    public void addsEditsAndDeletesAnAddress() throws Exception {
        signIn("はな");
        Activity menu = openMenu(openStore());
        click(menu, R.id.storeAddressManage);
        Activity book = launch(nextActivity(menu));
        click(book, R.id.store_add_destination_row);
        Activity input = launch(nextActivity(book));
        type(input, R.id.store_destination_input_zipcode, "1500002");
        // The city is filled after the postal code is typed, so its text is polled until it
        // matches.
        waitFor(() -> text(input, R.id.store_destination_input_city).equals("渋谷区渋谷"));
        assertEquals("東京都", ((Spinner) input.findViewById(R.id.store_destination_input_prefectures)).getSelectedItem().toString());
        type(input, R.id.store_destination_input_addressee, "山田花子");
        type(input, R.id.store_destination_input_building, "1-2-3");
        type(input, R.id.store_destination_input_orderer, "山田太郎");
        click(input, R.id.store_destination_save_button);
        // Hands the input screen's result to the book; the list count is then polled until it is
        // exactly one.
        giveResult(input, book);
        RecyclerView list = book.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // Tapping the only row opens the input screen filled with the saved address, as the city
        // text shows.
        tapRow(book, R.id.address_list, 0);
        Activity edit = launch(nextActivity(book));
        assertEquals("渋谷区渋谷", text(edit, R.id.store_destination_input_city));
        type(edit, R.id.store_destination_input_building, "4-5-6");
        click(edit, R.id.store_destination_save_button);
        giveResult(edit, book);
        // The edit as the backend stand-in now answers it to the app's own store client.
        assertEquals("4-5-6", StoreCalendarService.INSTANCE.getInstance().getDestinations().execute().body().getData()
                .get(0).getAddressBuilding());

        tapRow(book, R.id.address_list, 0);
        Activity delete = launch(nextActivity(book));
        // Deleting goes through the delete link and the dialog's positive button before the result
        // is given to the book, whose list must then become empty.
        click(delete, R.id.store_destination_delete_destination_text_link);
        confirm();
        giveResult(delete, book);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void refusesAnAddressWithoutItsFields() {
        signIn("はな");
        Activity menu = openMenu(openStore());
        click(menu, R.id.storeAddressManage);
        Activity book = launch(nextActivity(menu));
        click(book, R.id.store_add_destination_row);
        Activity input = launch(nextActivity(book));
        // With only this postal code typed, prefecture and city are expected to stay empty; the
        // alert read right after the save must name both missing fields, and the screen must stay
        // open.
        type(input, R.id.store_destination_input_zipcode, "9999999");
        click(input, R.id.store_destination_save_button);
        String msg = alertMessage();
        assertEquals(true, msg.contains(input.getString(R.string.store_destination_prefecture_empty)));
        assertEquals(true, msg.contains(input.getString(R.string.store_destination_city_empty)));
        assertEquals(false, input.isFinishing());
    }
}
