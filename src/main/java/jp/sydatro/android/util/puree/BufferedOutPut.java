/*
 * Puree buffered output that hands each batch of logs to the manager of the service it was built
 * for. It reports that service's type as its output name.
 */
package jp.sydatro.android.util.puree;

import androidx.annotation.NonNull;

import com.cookpad.puree.async.AsyncResult;
import com.cookpad.puree.outputs.OutputConfiguration;
import com.cookpad.puree.outputs.PureeBufferedOutput;
import com.google.gson.JsonArray;

class BufferedOutPut extends PureeBufferedOutput {

    /**
     * configure() uses these values: batches flush every second, hold up to 300 logs each, and are
     * retried at most 3 times.
     */
    private static final int FLUSH_INTERVAL = 1000; //millisec
    private static final int LOGS_PER_REQUEST = 300; //logs
    private static final int RETRY_COUNT = 3; // times


    private PureeLoggingService mService;

    private BufferedOutPut(PureeLoggingService service) {
        mService = service;
    }

    protected static PureeBufferedOutput with(@NonNull PureeLoggingService service) {
        return new BufferedOutPut(service);
    }

    @Override
    public void emit(@NonNull JsonArray jsonLogArray, @NonNull AsyncResult result) {
        // The whole JSON array goes to a single send call, together with Puree's result callback.
        mService.getManager().send(jsonLogArray, result);
    }

    @NonNull
    @Override
    public String type() {
        return mService.getType();
    }

    @NonNull
    @Override
    public OutputConfiguration configure(@NonNull OutputConfiguration conf) {
        conf.setFlushIntervalMillis(FLUSH_INTERVAL);
        conf.setLogsPerRequest(LOGS_PER_REQUEST);
        conf.setMaxRetryCount(RETRY_COUNT);
        return conf;
    }
}
