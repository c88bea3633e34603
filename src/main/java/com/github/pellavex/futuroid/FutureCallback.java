/*
 * Receives either a computation's result or the exception it failed with.
 */
package com.github.pellavex.futuroid;

public interface FutureCallback<T> {
    void onSuccess(T result);
    void onFailure(Throwable t);
}
