// Stand-in for the Facebook SDK (sign-in service, not available here): com.facebook.CallbackManager.
// No Facebook screen is ever started, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {
    private CallbackManager() {
    }

    /** Returns whether the result was one of the SDK's: never here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
