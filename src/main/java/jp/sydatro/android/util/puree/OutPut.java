/*
 * Unbuffered Puree output that forwards each log, as it is emitted, to the owning service's
 * manager.
 */
package jp.sydatro.android.util.puree;

import androidx.annotation.NonNull;

import com.cookpad.puree.outputs.OutputConfiguration;
import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.JsonObject;

class OutPut extends PureeOutput {

    private PureeLoggingService mService;

    private OutPut(PureeLoggingService service) {
        mService = service;
    }

    protected static PureeOutput with(@NonNull PureeLoggingService service) {
        return new OutPut(service);
    }

    @Override
    public void emit(@NonNull JsonObject jsonLog) {
        // Passes null as the result, so managers must accept a missing callback; configure()
        // returns Puree's settings unchanged.
        mService.getManager().send(jsonLog, null);
    }

    @NonNull
    @Override
    public String type() {
        return mService.getType();
    }

    @NonNull
    @Override
    public OutputConfiguration configure(@NonNull OutputConfiguration conf) {
        return conf;
    }
}
