package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Collections;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.StoreOrderHistoryPager;
import jp.sydatro.android.model.store.OrderHistoryItemList;
import jp.sydatro.android.network.StoreCalendarService;

import org.junit.Test;

/** Job 5: order status from the top page, order history from the menu, stopping the subscription. */
public class StoreOrderStatusTest extends StoreBase {
    @Test
    public void showsTheStatusAndTheHistoryThenStopsTheSubscription() throws Exception {
        signIn("はな");
        // An order placed beforehand, through the app's own store client.
        StoreCalendarService.StoreCalendarServiceInterface api = StoreCalendarService.INSTANCE.getInstance();
        int id = api.postDestinations(new StoreCalendarService.DestinationRequest("山田花子", "山田太郎", "1500002", 13,
                "渋谷区渋谷", "1-2-3")).execute().body().getData().getId();
        api.postOrder(new StoreCalendarService.OrderRequest(Collections.singletonList(id), null)).execute();

        Activity main = openStore();
        waitFor(() -> text(main, R.id.order_button).equals(main.getString(R.string.store_order_state)));
        click(main, R.id.order_button);
        Activity status = launch(nextActivity(main));
        assertEquals("1", text(status, R.id.amountText));

        Activity menu = openMenu(main);
        click(menu, R.id.orderHistory);
        Activity history = launch(nextActivity(menu));
        ViewPager pager = history.findViewById(R.id.store_content);
        waitFor(() -> pager.getAdapter() != null);
        int withOrder = 0;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            OrderHistoryItemList year = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getArguments()
                    .getParcelable(StoreOrderHistoryPager.Key.Item.getKey());
            withOrder += year.getItems().size();
        }
        assertEquals(1, withOrder);

        click(status, R.id.store_low_link);
        confirm();
        waitFor(status::isFinishing);
        assertFalse(api.getOrder(null, null).execute().body().getData().getActivated());
    }
}
