/*
 * Drives the store's order flow through the app's screens: choosing destinations with a price
 * estimate, ordering with a coupon, viewing and stopping the order, and listing the history.
 * address() and ordered() set up data beforehand through the app's own store client, and each is
 * called only after signIn. Assertions read screen text or inspect the account kept in
 * backend.state through StoreRoutes.acct. Each screen loads its data on its own, so the tests wait
 * on text and adapters before acting. tapCheck keeps a late estimate reply from landing after the
 * one a tick asks for.
 */
package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.store.StoreOrderCompleteActivity;
import jp.sydatro.android.adapter.StoreOrderHistoryPager;
import jp.sydatro.android.model.store.OrderHistoryItemList;
import jp.sydatro.android.network.StoreCalendarService;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import stubs.backend.Resp;
import stubs.backend.StoreRoutes;

/** Destinations with the price estimate, an order with a coupon, its status, stop, history. */
public class StoreOrderTest extends StoreBase {
    /** An address of the user's, made through the app's own store client; returns its id. */
    static int address() throws Exception {
        // A synchronous request. The id in the response is what ordered() puts in the order's
        // destination list.
        return StoreCalendarService.INSTANCE.getInstance().postDestinations(new StoreCalendarService.DestinationRequest(
                "山田花子", "山田太郎", "1500002", 13, "渋谷区渋谷", "1-2-3")).execute().body().getData().getId();
    }

    /** An order placed beforehand to one new address, through the app's own store client. */
    static void ordered() throws Exception {
        // One destination, so the status test expects one delivery row and the history test
        // expects one order.
        StoreCalendarService.INSTANCE.getInstance().postOrder(
                new StoreCalendarService.OrderRequest(Collections.singletonList(address()), null)).execute();
    }

    /**
     * Used only where no order exists yet. With an order, the tests wait for the order-state label
     * and the same button leads to the status screen.
     */
    static Activity selectDestination(Activity main) {
        click(main, R.id.order_button);
        return launch(nextActivity(main));
    }

    @Test
    public void choosesDestinationsWithThePriceEstimate() {
        signIn("はな");
        Activity select = selectDestination(openStore());
        click(select, R.id.store_add_destination_row);
        Activity input = launch(nextActivity(select));
        type(input, R.id.store_destination_input_zipcode, "1500002");
        // Waits until the zip code lookup has filled in the city as "渋谷区渋谷".
        waitFor(() -> text(input, R.id.store_destination_input_city).equals("渋谷区渋谷"));
        type(input, R.id.store_destination_input_addressee, "山田花子");
        type(input, R.id.store_destination_input_building, "1-2-3");
        type(input, R.id.store_destination_input_orderer, "山田太郎");
        click(input, R.id.store_destination_save_button);
        // The refilled list asks for its own estimate: the tick waits for it to arrive.
        ((TextView) select.findViewById(R.id.store_calendar_total_price_text)).setText("");
        // The price text was cleared above so that tapCheck, which waits for any non-empty text,
        // can only pass once the reloaded list's estimate has arrived.
        giveResult(input, select);
        RecyclerView list = select.findViewById(R.id.address_list);
        // Exactly one row: the address just saved.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapCheck(select, list, 0);
        // one calendar 1200 + postage 180 (seed.json)
        waitFor(() -> text(select, R.id.store_calendar_total_price_text).equals("1380"));
        assertEquals("1", text(select, R.id.store_calendar_count_text));
    }

    @Test
    public void ordersWithACoupon() throws Exception {
        String me = signIn("はな").user_id;
        // The address exists before the store opens, so the list loads it as its one row.
        address();
        // The card as if registered with the billing service (which answers unpaid here).
        StoreRoutes.acct(backend.state, me).card = Resp.map("last4", "4242", "exp_month", 12, "exp_year", 2030, "brand", "Visa");
        Activity select = selectDestination(openStore());
        RecyclerView list = select.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapCheck(select, list, 0);
        waitFor(() -> text(select, R.id.store_calendar_total_price_text).equals("1380"));
        click(select, R.id.store_destination_next_button);
        Activity confirm;
        // on 17 December the order is for January's calendar
        try (MockedStatic<Calendar> today = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            // Every Calendar.getInstance() call in this block returns the fixed day, while other
            // Calendar methods run for real. Only the launch sits inside, so the description is
            // worked out from that day.
            today.when(Calendar::getInstance).thenAnswer(i -> new GregorianCalendar(2026, Calendar.DECEMBER, 17));
            confirm = launch(nextActivity(select));
        }
        assertEquals("1月分のカレンダーを注文します", text(confirm, R.id.description));
        // One calendar for the one ticked address.
        waitFor(() -> text(confirm, R.id.amountText).equals("1"));
        click(confirm, R.id.order_confirm_coupon_input_button);
        Activity coupon = launch(nextActivity(confirm));
        type(coupon, R.id.store_destination_input_orderer, "WELCOME300");
        click(coupon, R.id.saveButton);
        giveResult(coupon, confirm);
        // 1380 minus 300 for WELCOME300 gives 1080, formatted through the yen string resource.
        waitFor(() -> text(confirm, R.id.totalPriceTextView).equals(confirm.getString(R.string.yen, 1080)));
        // the card changed after it (its screen answering as if the billing service had taken it) keeps the coupon
        click(confirm, R.id.creditButton);
        Activity card = launch(nextActivity(confirm));
        // The card screen answers RESULT_OK with no data.
        card.setResult(Activity.RESULT_OK);
        card.finish();
        giveResult(card, confirm);
        // Lets any reload set off by that result finish before the price is checked again, so a
        // dropped coupon would show.
        waitForQuiet();
        assertEquals(confirm.getString(R.string.yen, 1080), text(confirm, R.id.totalPriceTextView));

        click(confirm, R.id.store_order_confirm_order_button);
        // The confirm screen finishes once the order goes through, and the screen it opens is the
        // completion screen.
        waitFor(confirm::isFinishing);
        assertEquals(StoreOrderCompleteActivity.class.getName(), nextActivity(confirm).getComponent().getClassName());
        // The server's account shows the order: active, with the coupon code and one destination.
        StoreRoutes.Acct placed = StoreRoutes.acct(backend.state, me);
        assertTrue(placed.activated);
        assertEquals("WELCOME300", placed.coupon);
        assertEquals(1, placed.orderDestinations.size());
    }

    @Test
    public void showsTheOrderStatusAndStopsTheSubscription() throws Exception {
        String me = signIn("はな").user_id;
        ordered();
        Activity main = openStore();
        // Waits for the order state to load so the click opens the status screen.
        waitFor(() -> text(main, R.id.order_button).equals(main.getString(R.string.store_order_state)));
        click(main, R.id.order_button);
        Activity status = launch(nextActivity(main));
        assertEquals("1", text(status, R.id.amountText));
        assertEquals(1, ((RecyclerView) status.findViewById(R.id.deliveryList)).getAdapter().getItemCount());

        click(status, R.id.store_low_link);
        // The stop link asks for confirmation first. Once it is accepted, the status screen closes
        // and the account is no longer active.
        confirm();
        waitFor(status::isFinishing);
        assertFalse(StoreRoutes.acct(backend.state, me).activated);
    }

    @Test
    public void listsTheOrderHistory() throws Exception {
        signIn("はな");
        ordered();
        Activity main = openStore();
        waitFor(() -> text(main, R.id.order_button).equals(main.getString(R.string.store_order_state)));
        click(main, R.id.order_history_layout);
        Activity history = launch(nextActivity(main));
        ViewPager pager = history.findViewById(R.id.store_content);
        waitFor(() -> pager.getAdapter() != null);
        int orders = 0;
        // Counts orders from the item lists kept in each page fragment's arguments under the Item
        // key, so no page has to be shown. The one order must appear exactly once across all
        // pages.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            OrderHistoryItemList year = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)
                    .getArguments().getParcelable(StoreOrderHistoryPager.Key.Item.getKey());
            orders += year.getItems().size();
        }
        assertEquals(1, orders);
    }

    @Test
    public void refusesACouponTheServerDoesNotKnow() throws Exception {
        String me = signIn("はな").user_id;
        ordered();
        Activity main = openStore();
        waitFor(() -> text(main, R.id.order_button).equals(main.getString(R.string.store_order_state)));
        click(main, R.id.coupon_layout);
        Activity coupon = launch(nextActivity(main));
        type(coupon, R.id.store_destination_input_orderer, "NOSUCHCODE");
        click(coupon, R.id.saveButton);
        // The refusal comes as an alert, while the screen stays open and no coupon is stored on
        // the account.
        waitFor(() -> alertMessage() != null);
        assertEquals("このクーポンコードは使えません。", alertMessage());
        assertFalse(coupon.isFinishing());
        assertEquals("", StoreRoutes.acct(backend.state, me).coupon);
    }

    /**
     * Taps the check mark of a row of the address list, once the estimate that the list's load
     * asked for has arrived, so that answer can't land after the tick's own.
     */
    static void tapCheck(Activity select, RecyclerView list, int row) {
        // Any non-empty price passes this wait, which is why the destination test clears the text
        // before the list reloads.
        waitFor(() -> !text(select, R.id.store_calendar_total_price_text).isEmpty());
        // Laid out by hand at 1080 by 1920 so the row has a view holder whose check mark can be
        // clicked.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkImage).performClick();
        waitFor(() -> true);
    }
}
