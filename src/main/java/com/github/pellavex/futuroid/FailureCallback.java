package com.github.pellavex.futuroid;

/**
 * Receives only the failure side of a Future's completion.
 */
public interface FailureCallback {
    /**
     * called when computation results in an exception
     * @param throwable
     */
    void onFailure(Throwable throwable);
}
