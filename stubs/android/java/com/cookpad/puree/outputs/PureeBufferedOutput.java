// Stand-in for Puree (com.cookpad.puree.outputs.PureeBufferedOutput): buffers logs in memory and, every flush
// interval, hands up to logsPerRequest of them to emit(JsonArray, AsyncResult). success() drops the batch,
// fail() retries it after a growing delay, up to maxRetryCount times, then drops it.
package com.cookpad.puree.outputs;

import android.content.Context;
import android.os.Handler;

import com.cookpad.puree.async.AsyncResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PureeBufferedOutput extends PureeOutput {
    /**
     * Logs wait only in this in-memory list, so they are lost when the process ends, unlike Puree,
     * which keeps buffered logs in its storage.
     */
    private final List<JsonObject> buffer = new ArrayList<>();
    private Handler handler;
    private boolean scheduled;
    private boolean flushing;
    private int retryCount;

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        handler = new Handler(context.getMainLooper());
    }

    /** Buffers the log; it goes out with the next flush. */
    @Override
    public void emit(JsonObject jsonLog) {
        synchronized (buffer) {
            buffer.add(jsonLog);
        }
        schedule(conf.getFlushIntervalMillis());
    }

    public abstract void emit(JsonArray jsonLogs, AsyncResult result);

    public void flush() {
        final List<JsonObject> batch;
        synchronized (buffer) {
            scheduled = false;
            if (flushing || buffer.isEmpty()) {
                return;
            }
            flushing = true;
            batch = new ArrayList<>(buffer.subList(0, Math.min(conf.getLogsPerRequest(), buffer.size())));
        }
        JsonArray array = new JsonArray();
        for (JsonObject log : batch) {
            array.add(log);
        }
        emit(array, new AsyncResult() {
            private boolean done;

            @Override
            public void success() {
                if (finish()) {
                    synchronized (buffer) {
                        buffer.subList(0, batch.size()).clear();
                        retryCount = 0;
                    }
                    schedule(conf.getFlushIntervalMillis());
                }
            }

            @Override
            public void fail() {
                if (finish()) {
                    synchronized (buffer) {
                        if (++retryCount > conf.getMaxRetryCount()) {
                            buffer.subList(0, batch.size()).clear();
                            retryCount = 0;
                        }
                    }
                    schedule((long) conf.getFlushIntervalMillis() << Math.max(0, retryCount - 1));
                }
            }

            private boolean finish() {
                synchronized (buffer) {
                    if (done) {
                        return false;
                    }
                    done = true;
                    flushing = false;
                    return true;
                }
            }
        });
    }

    private void schedule(long delayMillis) {
        synchronized (buffer) {
            if (scheduled || buffer.isEmpty()) {
                return;
            }
            scheduled = true;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, delayMillis);
    }
}
