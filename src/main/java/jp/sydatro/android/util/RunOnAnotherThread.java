package jp.sydatro.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs execute() later on the main (UI) thread, after the current work: creating an instance
 * posts it. Callers touch views and Picasso, so it must be the main looper.
 */
public abstract class RunOnAnotherThread {

    public RunOnAnotherThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    public abstract void execute();
}
