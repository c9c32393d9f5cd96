package com.quariria.app.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Work queue that makes its pool grow before tasks wait: while every thread is busy and the pool
 * is below its maximum, offer refuses the task, so the executor starts another thread for it.
 * Only when the pool is full, or a thread is idle, does the task wait in the queue.
 */
class TaskQueue extends LinkedBlockingQueue<Runnable> {

    private CountingThreadPoolExecutor executor;

    void setExecutor(ThreadPoolExecutor executor) {
        this.executor = (CountingThreadPoolExecutor) executor;
    }

    @Override
    public boolean offer(Runnable task) {
        if (executor == null) {
            return super.offer(task);
        }
        // The count includes this task, so it fits an idle thread when it is at most the pool size.
        if (executor.getSubmittedCount() <= executor.getPoolSize()) {
            return super.offer(task);
        }
        if (executor.getPoolSize() < executor.getMaximumPoolSize()) {
            return false;
        }
        return super.offer(task);
    }
}
