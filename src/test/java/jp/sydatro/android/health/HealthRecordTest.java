package jp.sydatro.android.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Collections;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;

import org.junit.Test;

/** Job 2: values out of range are refused with the validator's messages. */
public class HealthRecordTest extends HealthBase {
    @Test
    public void refusesValuesOutOfRange() {
        User me = signIn("はな");
        Activity health = openHealth();
        click(health, R.id.healthInputButton);
        Activity form = launch(nextActivity(health));
        type(form, R.id.inputHeight, "10");
        type(form, R.id.inputWeight, "301");
        click(form, R.id.healthNewPostButton);
        assertEquals("身長を正しく入力してください\n体重を正しく入力してください", alertMessage());
        type(form, R.id.inputHeight, "");
        type(form, R.id.inputWeight, "");
        click(form, R.id.healthNewPostButton);
        assertEquals("値を入力してください", alertMessage());
        assertEquals(Collections.emptyList(), records(me.user_id));
        assertTrue(!form.isFinishing());
    }
}
