package com.lantarex.ime;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs the engine's work on one background thread, in the order it is handed over, so dictionary
 * loads, resets and key processing never overlap.
 */
public class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();

    private volatile Thread worker;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "engine");
        t.setDaemon(true);
        worker = t;
        return t;
    });

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task on the main thread, after what is queued there now. */
    public void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Queued behind every task handed over before it. */
    public void executeSerially(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs the task on the engine thread and waits for its result for up to timeoutSeconds;
     * on time-out or failure the result is 0.
     */
    @SuppressWarnings("unchecked")
    public <T> T runSync(int timeoutSeconds, Callable<T> task) {
        try {
            if (Thread.currentThread() == worker) {
                return task.call();
            }
            Future<T> future = executor.submit(task);
            return future.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            return (T) Integer.valueOf(0);
        }
    }
}
