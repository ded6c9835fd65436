/*
 * Callbacks for a request's success and error responses.
 */
package jp.sydatro.android.lib;

import java.util.EventListener;

public interface WNEventListenerInterface extends EventListener {
    void onSuccess(Object response);

    void onError(String mode, Object response);
}
