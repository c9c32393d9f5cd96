package com.quariria.app.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task executor.
 */
public class TaskExecutor {

    /**
     * Leaves one core free for the caller, but never drops below one thread; on a single-core
     * device this gives 1.
     */
    private static final int DEFAULT_POOL_SIZE = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);

    private final ThreadPoolExecutor executor;

    /**
     * Holds a reference to each running task until its callback fires; it is a plain HashSet, so
     * adds and removes from different threads are not synchronized here.
     */
    private final Set<BackgroundTask<?, ?, ?>> activeTasks = new HashSet<>();

    /**
     * Creates a new instance of a TaskExecutor with default settings: a single core thread,
     * a pool size of number of available processor cores-1, and a keepalive of 10 seconds.
     */
    public TaskExecutor() {
        this(1, DEFAULT_POOL_SIZE, 10);
    }

    /**
     * Creates a new instance of a TaskExecutor with the provided settings.
     *
     * @param corePoolSize     number of core threads
     * @param maxPoolSize      maximum number of threads
     * @param keepAliveSeconds thread keepalive time in seconds
     */
    public TaskExecutor(int corePoolSize, int maxPoolSize, int keepAliveSeconds) {
        // The queue needs the executor handed back to it after construction, so the executor is
        // created first and set on the queue last.
        TaskQueue queue = new TaskQueue();

        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable, "thread #" + threadCounter.getAndIncrement());
                t.setPriority(Thread.MAX_PRIORITY);
                return t;
            }
        };

        executor = new CountingThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                queue, threadFactory);
        // Instead of dropping a task when the pool and queue are full, the rejected task is put
        // straight onto the queue, blocking the submitting thread.
        executor.setRejectedExecutionHandler(new BlockingRejectionHandler());
        queue.setExecutor(executor);
    }

    /**
     * Executes the given task without parameters.
     *
     * @param task the task to execute
     */
    public <Params, Progress, Result> void execute(final BackgroundTask<Params, Progress, Result> task) {
        // The null cast picks the varargs overload with no parameters rather than an array holding
        // one null.
        execute(task, (Params[]) null);
    }

    /**
     * Executes the given task with the given parameters.
     *
     * @param task   the task to execute
     * @param params the parameters the task should be executed with
     */
    @SuppressWarnings("unchecked")
    public <Params, Progress, Result> void execute(final BackgroundTask<Params, Progress, Result> task,
                                                   Params... params) {
        // The callback removes itself and the task from the active set, so a finished task is
        // released and a later rerun gets a fresh callback.
        task.setCallback(new BackgroundTask.TaskCallback() {
            @Override
            public void onFinished() {
                activeTasks.remove(task);
                task.removeCallback(this);
            }
        });
        // Added before run so that a task which finishes at once still finds itself in the set
        // when onFinished removes it.
        activeTasks.add(task);
        task.run(executor, params);
    }
}
