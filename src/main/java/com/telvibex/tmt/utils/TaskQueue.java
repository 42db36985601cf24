package com.telvibex.tmt.utils;

import com.bravetra.fine.utils.klog.KLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs named Callables on background threads and reports all their results together. A queue is
 * used once: add tasks, set the callback, then start().
 */
public class TaskQueue {

    private final Map<String, Callable<?>> tasks = new LinkedHashMap<String, Callable<?>>();
    private int maxConcurrentThreadCount = 1;
    private QueueFinishedCallback queueFinishedCallback;
    private boolean started;

    /**
     * A second task under the same name replaces the first.
     */
    public void add(String taskName, Callable<?> task) {
        if (started) {
            throw new IllegalStateException("queue already started");
        }
        tasks.put(taskName, task);
    }

    /**
     * How many tasks may run at once; values below 1 count as 1.
     */
    public void setMaxConcurrentThreadCount(int count) {
        maxConcurrentThreadCount = Math.max(1, count);
    }

    public void setQueueFinishedCallback(QueueFinishedCallback callback) {
        queueFinishedCallback = callback;
    }

    /**
     * Starts every task. When the last one ends, the callback gets a map from task name to result
     * on that worker thread. A task that throws or returns null has no entry.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        final Map<String, Object> results = Collections.synchronizedMap(new HashMap<String, Object>());
        if (tasks.isEmpty()) {
            finish(results);
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(tasks.size());
        final ExecutorService executor = Executors.newFixedThreadPool(Math.min(maxConcurrentThreadCount, tasks.size()));
        for (final Map.Entry<String, Callable<?>> entry : tasks.entrySet()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object result = entry.getValue().call();
                        if (result != null) {
                            results.put(entry.getKey(), result);
                        }
                    } catch (Exception e) {
                        KLog.e("TaskQueue", "task " + entry.getKey() + " failed", e);
                    } finally {
                        if (remaining.decrementAndGet() == 0) {
                            executor.shutdown();
                            finish(results);
                        }
                    }
                }
            });
        }
    }

    private void finish(Map<String, Object> results) {
        if (queueFinishedCallback != null) {
            queueFinishedCallback.onFinished(results);
        }
    }

    public abstract static class QueueFinishedCallback {
        public abstract void onFinished(Map<String, Object> result);
    }
}
