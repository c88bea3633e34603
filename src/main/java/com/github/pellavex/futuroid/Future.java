package com.github.pellavex.futuroid;

import com.google.common.base.Function;

import java.util.concurrent.Executor;

/**
 * a {@link java.util.concurrent.Future} that allows setting callbacks and mapping to other Futures
 * @param <T> the Future's result's type
 */
public interface Future<T> extends java.util.concurrent.Future<T> {
    /**
     * maps this Future to one whose value is the given value
     *
     * @param value the value of the returned Future
     * @param <U> the type of the returned Future's value
     * @return a Future of the given value
     */
    <U> Future<U> willReturn(final U value);

    /**
     * @param callable work to be executed
     * @param <O>      the type of the task's result
     * @return Future representing pending completion of the task
     */
    <O> Future<O> map(Function<? super T, O> callable);

    /**
     * @param asyncCallable asynchronous work to be executed
     * @param <O>           the type of the task's result
     * @return Future representing pending completion of the task
     */
    <O> Future<O> map(AsyncFunction<? super T, O> asyncCallable);

    /**
     * adds a callback for successful completion of the Future
     * success - given value is the Future's result
     * @param callback the success callback
     */
    void addSuccessCallback(SuccessCallback<? super T> callback);

    /**
     * adds a callback for failed completion of the Future
     * failure - given value is the Future's Exception
     * @param callback the failure callback
     */
    void addFailureCallback(FailureCallback callback);

    /**
     * adds a callback that's called when completing with-or-without an exception
     * if the Future completes with a result, sets callback.onSuccess(Future_Result)
     * if the future completes with an Exception, sets callback.onFailure(Exception)
     * @param callback
     */
    void addCallback(FutureCallback<? super T> callback);

    /**
     * see {@link #addCallback(FutureCallback callback)} - addCallback on given executor
     * @param callback the callback
     * @param executor an executor to execute the callback on
     */
    void addCallback(FutureCallback<? super T> callback, Executor executor);
}
