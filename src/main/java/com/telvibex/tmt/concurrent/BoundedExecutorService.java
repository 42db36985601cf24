package com.telvibex.tmt.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool that runs at most maxThreads tasks at once. Tasks that find every thread busy
 * wait in a queue ordered by priority: a task that implements Prioritized (directly, or as the
 * Runnable/Callable given to submit) goes by getPriority(), any other by PRIORITY_DEFAULT, and
 * tasks of equal priority run in the order they came. Idle threads end after KEEP_ALIVE_SECONDS.
 */
public class BoundedExecutorService extends ThreadPoolExecutor {

    private static final long KEEP_ALIVE_SECONDS = 30;

    private final AtomicLong sequence = new AtomicLong();

    public BoundedExecutorService(int maxThreads) {
        super(maxThreads, maxThreads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory());
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        if (command == null) {
            throw new NullPointerException();
        }
        super.execute(new QueuedTask(command, priorityOf(command), sequence.getAndIncrement()));
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new PrioritizedFutureTask<T>(runnable, value, priorityOf(runnable));
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new PrioritizedFutureTask<T>(callable, priorityOf(callable));
    }

    private static int priorityOf(Object task) {
        return task instanceof Prioritized ? ((Prioritized) task).getPriority() : Prioritized.PRIORITY_DEFAULT;
    }

    /** Queue entry: higher priority first, then first come first served. */
    private static final class QueuedTask implements Runnable, Comparable<QueuedTask> {
        private final Runnable task;
        private final int priority;
        private final long order;

        QueuedTask(Runnable task, int priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(QueuedTask other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }

    /** Keeps the priority of a task handed to submit. */
    private static final class PrioritizedFutureTask<T> extends FutureTask<T> implements Prioritized {
        private final int priority;

        PrioritizedFutureTask(Callable<T> callable, int priority) {
            super(callable);
            this.priority = priority;
        }

        PrioritizedFutureTask(Runnable runnable, T value, int priority) {
            super(runnable, value);
            this.priority = priority;
        }

        @Override
        public int getPriority() {
            return priority;
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "bounded-executor-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
