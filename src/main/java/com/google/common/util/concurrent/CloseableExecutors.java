/*
 * Four overloads run one shutdown routine for different executor types. The routine leaves the
 * common ForkJoinPool alone; otherwise it calls shutdown and waits with no overall limit. The
 * first interrupt escalates to shutdownNow, and the interrupt flag is restored at the end. The
 * caller stays blocked until termination is reported, so a task that ignores interruption keeps it
 * waiting indefinitely.
 */
package com.google.common.util.concurrent;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Shuts an executor down and waits until it has terminated. The common
 * ForkJoinPool is left alone on API levels above 23.
 */
public abstract class CloseableExecutors {
    /**
     * Shuts the executor down, then blocks until it has fully terminated.
     */
    public static void close(AbstractListeningExecutorService executor) {
        // ForkJoinPool.commonPool() exists only from API 24, so it is never touched on older
        // devices. On newer ones the shared pool is left running.
        if (Build.VERSION.SDK_INT > 23 && (Object) executor == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = false;
        // Already terminated: nothing to shut down or wait for.
        if (!executor.isTerminated()) {
            // shutdown refuses new tasks but lets queued and running ones finish.
            executor.shutdown();
            boolean interrupted = false;
            // Waits in one-day slices until termination is confirmed; a timed-out wait just loops.
            while (true) {
                if (terminated) {
                    break;
                }
                try {
                    terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException unused) {
                    // Only the first interrupt escalates to shutdownNow. Later interrupts are
                    // absorbed and waiting continues.
                    if (!interrupted) {
                        // shutdownNow interrupts running tasks and drops queued ones; the loop
                        // still waits until the running tasks actually stop.
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // Restores the interrupt flag swallowed above so callers still see it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Same shutdown and wait sequence as the first close, for a forwarding executor.
     */
    public static void close(ForwardingExecutorService executor) {
        // The Object cast lets this reference comparison compile, since this parameter type and
        // ForkJoinPool are unrelated classes.
        if (Build.VERSION.SDK_INT > 23 && (Object) executor == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = false;
        if (!executor.isTerminated()) {
            executor.shutdown();
            boolean interrupted = false;
            while (true) {
                if (terminated) {
                    break;
                }
                try {
                    terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException unused) {
                    if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Same shutdown and wait sequence as the first close, for a forwarding listening executor.
     */
    public static void close(ForwardingListeningExecutorService executor) {
        // As in the other overloads for class types, the Object cast is what lets the comparison
        // compile.
        if (Build.VERSION.SDK_INT > 23 && (Object) executor == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = false;
        if (!executor.isTerminated()) {
            executor.shutdown();
            boolean interrupted = false;
            while (true) {
                if (terminated) {
                    break;
                }
                try {
                    terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException unused) {
                    if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Same shutdown and wait sequence as the first close, for any executor service.
     */
    public static void close(ExecutorService executor) {
        // ExecutorService is an interface, so this comparison compiles without a cast.
        if (Build.VERSION.SDK_INT > 23 && executor == ForkJoinPool.commonPool()) {
            return;
        }
        // decorator is only another name for executor; every call below goes to the same object.
        ExecutorService decorator = executor;
        boolean terminated = false;
        if (!decorator.isTerminated()) {
            decorator.shutdown();
            boolean interrupted = false;
            while (true) {
                if (terminated) {
                    break;
                }
                try {
                    terminated = decorator.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException unused) {
                    if (!interrupted) {
                        decorator.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
