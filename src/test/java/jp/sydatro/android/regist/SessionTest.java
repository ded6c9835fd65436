package jp.sydatro.android.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.HashMap;

import jp.sydatro.android.activity.regist.RegistTopActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.SydatroNetworkRequest;

import org.junit.Test;

/** An expired session is renewed (Auth.reAuth) and the request resent; a refused renewal logs out. */
public class SessionTest extends RegistScreens {
    /** Posts mode getPushSetting through the app's client; returns {answered, succeeded}. */
    private static boolean[] post(Activity from) {
        final boolean[] result = new boolean[2];
        SydatroNetworkRequest.getInstance().post(from, "getPushSetting", new HashMap<>(),
                new WNEventListener(from, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object data) {
                        result[0] = result[1] = true;
                    }

                    @Override
                    public void onError(String message, Object data) {
                        result[0] = true;
                    }
                }));
        return result;
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestResent() {
        User me = signIn("はな");
        Activity main = start();
        backend.state.sessions.values().removeIf(me.user_id::equals);
        boolean[] result = post(main);
        waitFor(() -> result[0]);
        assertEquals(true, result[1]);
        assertEquals(true, backend.state.sessions.containsValue(me.user_id));
    }

    @Test
    public void refusedRenewalLogsOutToTheEntryScreen() throws Exception {
        User me = signIn("はな");
        Activity main = start();
        // the timeline's update check may save the account again in the background: it ends first
        waitForQuiet();
        backend.state.sessions.values().removeIf(me.user_id::equals);
        backend.state.users.get(me.user_id).password = "changed";
        boolean[] result = post(main);
        assertEquals(RegistTopActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        // the request that met the expired session is answered with its error
        assertEquals(true, result[0]);
        assertEquals(false, result[1]);
        assertNull(User.me());
        assertEquals(0, ModelBase.loadAll(Family.class).size());
    }
}
