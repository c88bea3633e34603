package com.github.pellavex.futuroid;

/**
 * Like Function, but the output is itself a Future, so a map step can be asynchronous.
 */
public interface AsyncFunction<I,O> {
    /**
     * @param result input for transformation
     * @return future of the transformation's output
     * @throws Exception
     */
    Future<O> apply(I result) throws Exception;
}
