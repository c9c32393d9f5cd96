package com.quariria.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Work run on a thread pool whose result is handed to onPostExecute on the main thread, like an
 * AsyncTask run on an executor of the caller's choice. A cancelled task skips onPostExecute. The
 * callback hears when the task is over, whether it finished or was cancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public interface TaskCallback {
        void onFinished();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;
    private volatile TaskCallback callback;
    private FutureTask<Result> future;

    public abstract Result doInBackground(Params... params);

    /** Runs on the main thread with doInBackground's result. */
    public void onPostExecute(Result result) {
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void removeCallback(TaskCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void run(ThreadPoolExecutor executor, final Params... params) {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    if (!isCancelled()) {
                        result = get();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                final Result finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!BackgroundTask.this.isCancelled()) {
                            onPostExecute(finalResult);
                        }
                        TaskCallback finished = callback;
                        if (finished != null) {
                            finished.onFinished();
                        }
                    }
                });
            }
        };
        executor.execute(future);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** mayInterruptIfRunning interrupts doInBackground if it is already running. */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
