/*
 * Contract for log senders: init with a context, then send one log or a batch, with a result that
 * may be null.
 */
package jp.sydatro.android.util.puree;

import android.content.Context;

import com.cookpad.puree.async.AsyncResult;
import com.google.gson.JsonElement;

public interface PureeLoggingManager {
    void init(Context context);
    void send(JsonElement logs, AsyncResult result);
}
