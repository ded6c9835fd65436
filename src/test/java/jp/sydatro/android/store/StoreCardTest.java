package jp.sydatro.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Spinner;

import jp.sydatro.android.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** Job 4: card registration through Stripe, which has no network here: the card ends refused, never registered. */
public class StoreCardTest extends StoreBase {
    @Test
    public void cardRegistrationEndsRefusedWithoutThePaymentService() {
        signIn("はな");
        Activity menu = openMenu(openStore());
        click(menu, R.id.storePaymentManage);
        Activity card = launch(nextActivity(menu));
        type(card, R.id.cardNumberTextView, "4242424242424242");
        type(card, R.id.cardNameInput, "HANAKO YAMADA");
        type(card, R.id.cvcInput, "123");
        ((Spinner) card.findViewById(R.id.yearSpinner)).setSelection(2);
        assertEquals(true, card.findViewById(R.id.saveButton).isEnabled());
        click(card, R.id.saveButton);
        // The app waits for Stripe on the main thread; a few seconds of its looper let the attempt end.
        long end = System.currentTimeMillis() + 5000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(card.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(card).getResultCode());
    }

    @Test
    public void refusesAnInvalidCardNumber() {
        signIn("はな");
        Activity menu = openMenu(openStore());
        click(menu, R.id.storePaymentManage);
        Activity card = launch(nextActivity(menu));
        type(card, R.id.cardNumberTextView, "1234567812345678");
        type(card, R.id.cardNameInput, "HANAKO YAMADA");
        type(card, R.id.cvcInput, "123");
        ((Spinner) card.findViewById(R.id.yearSpinner)).setSelection(2);
        click(card, R.id.saveButton);
        waitFor(() -> alertMessage() != null);
        assertEquals(card.getString(R.string.confirm_input_message), alertMessage());
        assertFalse(card.isFinishing());
    }
}
