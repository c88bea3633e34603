/*
 * Runs each task on Android's main thread: at once when already called there, otherwise posted to
 * the main looper's queue.
 */
package com.github.pellavex.futuroid;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

class MainThreadExecutor implements Executor {
    private final Looper mainLooper = Looper.getMainLooper();
    private final Thread mainThread = mainLooper.getThread();
    private final Handler mainThreadHandler = new Handler(mainLooper);
    @Override
    public void execute(Runnable command) {
        // Running inline skips a needless post when the caller is already on the main thread.
        if (Thread.currentThread() == mainThread) {
            command.run();
        } else {
            mainThreadHandler.post(command);
        }
    }
    @Override
    public String toString() {
        return "[main thread executor]";
    }
}
