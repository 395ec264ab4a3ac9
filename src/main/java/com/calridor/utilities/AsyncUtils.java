/*
 * Wraps thread creation and AsyncTask launching, so a caller chooses serial or parallel execution
 * in one call. The thread factory can back an executor whose workers run at background priority
 * under numbered names.
 */
package com.calridor.utilities;

import android.os.AsyncTask;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starting AsyncTasks and naming worker threads.
 */
public final class AsyncUtils {

    private AsyncUtils() {
    }

    /**
     * Threads named name-1, name-2, ... at background priority.
     */
    public static ThreadFactory newThreadFactory(final String name) {
        // Each factory has its own counter, so two factories with the same name both start their
        // numbering at 1.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // setThreadPriority acts on the calling thread, so it runs at the start of
                        // the new thread's own run, not in newThread.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, name + "-" + count.incrementAndGet());
            }
        };
    }

    /**
     * Runs the task on AsyncTask's serial executor, after the tasks started before it.
     */
    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.execute(params);
    }

    /**
     * Runs the task on AsyncTask's thread pool, beside other tasks.
     */
    @SafeVarargs
    public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
