/*
 * Checks futures under Robolectric: work runs on a single-thread executor, map chains values
 * through plain and async functions, and a failure skips a map step and reaches a failure
 * callback. Callbacks added without an executor are posted to the main looper. That looper is
 * paused, so they run only when the test idles it, which idleUntilSet does until the awaited
 * reference is set.
 */
package com.github.pellavex.futuroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.base.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FutureImplTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own thread, and
     * tearDown shuts it down.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        background.shutdownNow();
    }

    @Test
    public void callbackWithoutExecutorLandsOnMainThread() throws Exception {
        // The latch keeps the task running until the callback is registered, so the callback is
        // added to a future that has not yet completed.
        CountDownLatch release = new CountDownLatch(1);
        Future<String> future = Async.submit(() -> {
            release.await();
            return "done";
        }, background);
        AtomicReference<Thread> callbackThread = new AtomicReference<>();
        AtomicReference<String> value = new AtomicReference<>();
        future.addSuccessCallback(result -> {
            callbackThread.set(Thread.currentThread());
            value.set(result);
        });

        release.countDown();
        // This blocks the test thread, which is the main looper's thread, so the posted callback
        // cannot run during the wait.
        future.get(5, TimeUnit.SECONDS);
        // Completed on the background thread, so the callback is only posted to the paused main looper.
        assertNull(value.get());

        idleUntilSet(value);
        assertEquals("done", value.get());
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
    }

    @Test
    public void mapChainsValues() throws Exception {
        // Traced: 2, then 2 * 10 = 20, then the async step returns an already-completed "n20"; the
        // casts choose between the two map overloads.
        Future<String> future = Async.submit(() -> 2, background)
            .map((Function<Integer, Integer>) x -> x * 10)
            .map((AsyncFunction<Integer, String>) x -> Async.immediate("n" + x));

        assertEquals("n20", future.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void failureReachesFailureCallbackThroughMap() throws Exception {
        IOException boom = new IOException("boom");
        AtomicBoolean mapped = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();

        // The future has already failed, so the map function must never run, which the check on
        // mapped confirms.
        Async.<Integer>immediateFail(boom)
            .map((Function<Integer, Integer>) x -> {
                mapped.set(true);
                return x + 1;
            })
            .addFailureCallback(failure::set);

        idleUntilSet(failure);
        assertSame(boom, failure.get());
        assertFalse(mapped.get());
    }

    private static void idleUntilSet(AtomicReference<?> ref) throws InterruptedException {
        // This waits at most 500 rounds of about 10 ms each, roughly five seconds, and returns
        // without failing; the caller's assertion reports a value that never arrived.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
