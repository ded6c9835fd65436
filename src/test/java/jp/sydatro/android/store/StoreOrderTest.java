package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.store.StoreOrderCompleteActivity;
import jp.sydatro.android.network.StoreCalendarService;
import jp.sydatro.android.network.store.response.OrderResponse;

import org.junit.Test;

/**
 * Jobs 3 and 5: from the top page, add a destination, choose it with the price estimate, confirm
 * the order with a coupon and place it (the first order needs no card).
 */
public class StoreOrderTest extends StoreBase {
    @Test
    public void choosesADestinationAndOrdersWithACoupon() throws Exception {
        signIn("はな");
        Activity main = openStore();
        click(main, R.id.order_button);
        Activity select = launch(nextActivity(main));
        click(select, R.id.store_add_destination_row);
        Activity input = launch(nextActivity(select));
        fillAddress(input, "山田花子");
        giveResult(input, select);
        RecyclerView list = select.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapInRow(select, R.id.address_list, 0, R.id.checkImage);
        // one calendar 1200 + postage 180 (seed.json)
        waitFor(() -> text(select, R.id.store_calendar_total_price_text).equals("1380"));

        click(select, R.id.store_destination_next_button);
        Activity confirm = launch(nextActivity(select));
        waitFor(() -> text(confirm, R.id.amountText).equals("1"));
        click(confirm, R.id.order_confirm_coupon_input_button);
        Activity coupon = launch(nextActivity(confirm));
        type(coupon, R.id.store_destination_input_orderer, "WELCOME300");
        click(coupon, R.id.saveButton);
        giveResult(coupon, confirm);

        click(confirm, R.id.store_order_confirm_order_button);
        waitFor(confirm::isFinishing);
        assertEquals(StoreOrderCompleteActivity.class.getName(), nextActivity(confirm).getComponent().getClassName());
        // The order as the backend stand-in now answers it to the app's own client.
        OrderResponse placed = StoreCalendarService.INSTANCE.getInstance().getOrder(null, null).execute().body().getData();
        assertTrue(placed.getActivated());
        assertEquals("WELCOME300", placed.getCouponCode());
        assertEquals(1080, placed.getTotalPrice());
    }
}
