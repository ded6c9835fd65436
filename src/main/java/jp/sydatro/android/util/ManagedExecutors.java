/*
 * Builds ManagedExecutor instances on a ThreadPoolExecutor whose queue is a PriorityBlockingQueue.
 * Every task is wrapped in a PriorityTask before it reaches the pool, so the queue can order
 * waiting tasks by priority, and tasks given without one get 0. await, cancel and dispose map onto
 * shutdown steps: a gentle shutdown with a bounded wait, an immediate stop, and an immediate stop
 * with an unbounded wait.
 */
package jp.sydatro.android.util;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Factory of ManagedExecutor: tasks wait in a priority queue, the highest priority runs first.
 */
public class ManagedExecutors {

    /** One worker thread; it ends once idle for a second. */
    public static ManagedExecutor newSingleThreadExecutor() {
        // With one thread, queued tasks run one at a time in priority order; equal priorities have
        // no guaranteed order, since PriorityBlockingQueue does not keep insertion order for ties.
        return new PriorityThreadPoolExecutor(1);
    }

    private static class PriorityThreadPoolExecutor extends ThreadPoolExecutor implements ManagedExecutor {

        PriorityThreadPoolExecutor(int threads) {
            // Core and maximum sizes are equal, so the pool never grows beyond threads; the queue
            // is unbounded, so execute rejects only after shutdown, never for lack of room.
            super(threads, threads, 1, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
            allowCoreThreadTimeOut(true);
        }

        @Override
        public void execute(Runnable runnable) {
            // Wrapping is required: a bare Runnable is not Comparable, and PriorityBlockingQueue
            // would throw ClassCastException when ordering it.
            execute(runnable, 0);
        }

        @Override
        public void execute(Runnable runnable, int priority) {
            super.execute(new PriorityTask(runnable, priority));
        }

        @Override
        public boolean await(long timeout, TimeUnit timeunit) throws InterruptedException {
            shutdown();
            // shutdown still lets queued tasks run; the result is false if they have not all ended
            // within the timeout, and the executor takes no new tasks afterwards.
            return awaitTermination(timeout, timeunit);
        }

        @Override
        public void cancel() {
            // shutdownNow interrupts the running task and drops the queued ones without running
            // them.
            shutdownNow();
        }

        @Override
        public void dispose() {
            shutdownNow();
            try {
                // Waits with no practical limit, so a task that ignores interruption keeps the
                // caller blocked; an interrupt during the wait is restored so the caller can still
                // see it.
                awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private final Runnable runnable;
        private final int priority;

        PriorityTask(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            // The arguments are reversed so that a higher priority sorts first: with this at 5 and
            // other at 1, compare(1, 5) is negative, which puts the priority-5 task at the head of
            // the queue.
            return Integer.compare(other.priority, priority);
        }
    }
}
