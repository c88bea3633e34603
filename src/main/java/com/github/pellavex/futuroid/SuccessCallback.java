package com.github.pellavex.futuroid;

/**
 * Receives only the success result; failures go to FailureCallback.
 */
public interface SuccessCallback<T> {
    /**
     * the Future's callback
     * @param result the Future's resulting value
     */
    void onSuccess(T result);
}
