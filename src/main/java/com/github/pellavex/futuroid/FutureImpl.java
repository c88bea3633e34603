/*
 * Wraps a Guava ListenableFuture behind the futuroid Future interface. Every chaining call builds
 * a new Guava future from the wrapped one and wraps that again through from, so the delegate is
 * the only state and is never replaced. Map steps are chained with Guava's transform and
 * transformAsync. Callbacks are adapted to Guava's FutureCallback and registered with
 * Futures.addCallback. The blocking and cancelling methods pass straight to the delegate.
 */
package com.github.pellavex.futuroid;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future over Guava's ListenableFuture. Map steps run on the thread that completes the input;
 * callbacks added without an executor run on the main thread.
 */
class FutureImpl<T> implements Future<T> {
    private final ListenableFuture<T> delegate;

    private FutureImpl(ListenableFuture<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    static <T> Future<T> from(ListenableFuture<T> future) {
        return new FutureImpl<T>(future);
    }

    @Override
    public <U> Future<U> willReturn(final U value) {
        // Ignores the input and yields the given value; a failed or cancelled input still fails
        // the returned future, because transform passes the failure on.
        return map(new Function<T, U>() {
            @Override
            public U apply(T input) {
                return value;
            }
        });
    }

    @Override
    public <O> Future<O> map(Function<? super T, O> callable) {
        // An exception thrown by the function fails the returned future with that exception as its
        // cause.
        return from(Futures.transform(delegate, callable, MoreExecutors.directExecutor()));
    }

    @Override
    public <O> Future<O> map(final AsyncFunction<? super T, O> asyncCallable) {
        return from(Futures.transformAsync(delegate, new com.google.common.util.concurrent.AsyncFunction<T, O>() {
            @Override
            public ListenableFuture<O> apply(T input) throws Exception {
                Future<O> output = asyncCallable.apply(input);
                // A future made by this class is unwrapped to its Guava delegate, so Guava chains
                // on it directly.
                if (output instanceof FutureImpl) {
                    return ((FutureImpl<O>) output).delegate;
                }
                // Any other Future has no listener support, so Guava's adapter ties up a pool
                // thread blocked on get until that future finishes.
                return JdkFutureAdapters.listenInPoolThread(output);
            }
        }, MoreExecutors.directExecutor()));
    }

    @Override
    public void addSuccessCallback(final SuccessCallback<? super T> callback) {
        // Adapts a success-only callback, leaving failures ignored, and goes through addCallback
        // so it runs on the main thread.
        addCallback(new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    @Override
    public void addFailureCallback(final FailureCallback callback) {
        // The mirror of addSuccessCallback: successes are dropped and only the failure reaches the
        // callback.
        addCallback(new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void addCallback(FutureCallback<? super T> callback) {
        // Builds a new executor for each registration.
        addCallback(callback, new MainThreadExecutor());
    }

    @Override
    public void addCallback(final FutureCallback<? super T> callback, Executor executor) {
        // Guava calls exactly one of the two methods once the delegate completes; a cancelled
        // delegate arrives as onFailure with a CancellationException.
        Futures.addCallback(delegate, new com.google.common.util.concurrent.FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        }, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // Blocks the calling thread; a failure comes out wrapped in ExecutionException.
        return delegate.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
