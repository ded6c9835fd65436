// Stand-in for the NordeLin ad SDK (com.nordelin.common.util.Preconditions): argument checks.
package com.nordelin.common.util;

import android.util.Log;

public class Preconditions {
    /** Checks that report a failed check in the log and as false instead of throwing. */
    public static class NoThrow {
        public static boolean checkNotNull(Object reference) {
            if (reference == null) {
                Log.w("NordeLin", "Object can not be null.");
                return false;
            }
            return true;
        }
    }
}
