/*
 * When a pool rejects a task, the handler puts the task into the executor's own queue and waits
 * for room. An interrupt during that wait is rethrown as RejectedExecutionException.
 */
package com.quariria.app.utils;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Rejection handler that blocks when the queue is full.
 */
class BlockingRejectionHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        try {
            executor.getQueue().put(r);
        } catch (InterruptedException e) {
            throw new RejectedExecutionException(e);
        }
    }
}
