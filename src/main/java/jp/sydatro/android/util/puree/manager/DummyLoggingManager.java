/*
 * A logging manager that accepts Puree log batches and discards them: init and send do nothing, so
 * the AsyncResult is never completed.
 */
package jp.sydatro.android.util.puree.manager;

import android.content.Context;

import com.cookpad.puree.async.AsyncResult;
import com.google.gson.JsonElement;

import jp.sydatro.android.util.puree.PureeLoggingManager;

public class DummyLoggingManager implements PureeLoggingManager {

    @Override
    public void init(Context context) {
    }

    @Override
    public void send(JsonElement jsonArray, AsyncResult result) {
    }
}
