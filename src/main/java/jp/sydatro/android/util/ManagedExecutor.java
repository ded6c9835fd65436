package jp.sydatro.android.util;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Executor plus waiting, cancelling, disposal and submission with a priority. How priority orders
 * tasks is left to each implementation.
 */
public interface ManagedExecutor extends Executor {

    // wait for all tasks add to this executor.
    boolean await(long timeout, TimeUnit timeunit) throws InterruptedException;

    // stop waiting.
    void cancel();

    // disrupt all unexecuted task and wait.
    void dispose();

    // add Task with priority
    void execute(Runnable runnable, int priority);
}
