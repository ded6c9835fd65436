/*
 * Holds one Otto Bus, created at class load and shared by every caller of get.
 */
package jp.sydatro.android.lib;

import com.squareup.otto.Bus;

public class EventBusHolder {

	private static final String TAG = EventBusHolder.class.getSimpleName();

    private static Bus mBus = new Bus();

    public static Bus get() {
        return mBus;
    }
}
