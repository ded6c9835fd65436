/*
 * Enters card details on the credit input screen reached from the store menu and checks what
 * saving does. The first test counts the tasks on AsyncTask.THREAD_POOL_EXECUTOR before saving. It
 * then waits until at least two more have been submitted, every submitted task has completed and
 * the main looper is idle. After that it expects no alert, the screen still open and no card on
 * the order read back through StoreCalendarService. The second test expects a number that fails
 * its check digit to raise the confirm_input_message alert.
 */
package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;

import java.util.concurrent.ThreadPoolExecutor;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.store.StoreCalendarCreditInputActivity;
import jp.sydatro.android.network.StoreCalendarService;

import org.junit.Test;

/** A card from the store menu goes to Stripe, which can't be reached here: no card is registered. */
public class StoreCardTest extends StoreBase {
    @Test
    public void sendsTheCardToStripeAndRegistersNoneWithoutItsToken() throws Exception {
        signIn("はな");
        Activity menu = openMenu(openStore());
        click(menu, R.id.storePaymentManage);
        Activity input = launch(nextActivity(menu));
        assertEquals(StoreCalendarCreditInputActivity.class, input.getClass());
        type(input, R.id.cardNumberTextView, "4242424242424242");
        // Sixteen typed digits must be shown in groups of four separated by spaces.
        assertEquals("4242 4242 4242 4242", text(input, R.id.cardNumberTextView));
        type(input, R.id.cardNameInput, "HANA YAMADA");
        type(input, R.id.cvcInput, "123");
        ((Spinner) input.findViewById(R.id.yearSpinner)).setSelection(2);
        // The card is checked, then its token asked of Stripe: two tasks on the app's AsyncTask pool.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long before = pool.getTaskCount();
        click(input, R.id.saveButton);
        waitFor(() -> pool.getTaskCount() >= before + 2 && pool.getCompletedTaskCount() == pool.getTaskCount()
                && shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(alertMessage());
        assertFalse(input.isFinishing());
        // getOrder is called with two nulls and run synchronously with execute; a null credit card
        // on its data means no card was registered.
        assertNull(StoreCalendarService.INSTANCE.getInstance().getOrder(null, null).execute().body().getData()
                .getCreditCard());
    }

    @Test
    public void refusesACardNumberThatFailsItsCheckDigit() {
        signIn("はな");
        Activity menu = openMenu(openStore());
        click(menu, R.id.storePaymentManage);
        Activity input = launch(nextActivity(menu));
        // The other test's number with its last digit changed, so only the check digit differs.
        type(input, R.id.cardNumberTextView, "4242424242424241");
        type(input, R.id.cardNameInput, "HANA YAMADA");
        type(input, R.id.cvcInput, "123");
        click(input, R.id.saveButton);
        waitFor(() -> alertMessage() != null);
        assertEquals(input.getString(R.string.confirm_input_message), alertMessage());
    }
}
