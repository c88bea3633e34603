package com.github.pellavex.futuroid;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A static class with utility metods for using Futures.
 */
public class Async {

    /**
     * Shared pool of five threads, used by submit(Callable) until setDefaultExecutorService
     * replaces it.
     */
    private static ListeningExecutorService defaultExecutor 
        = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(5));

    private Async() {
        // private constructor
    }

    /**
     * @param service the default exectuor service
     */
    public static void setDefaultExecutorService(ExecutorService service) {
        // Only later submit(Callable) calls use the new service. Futures already submitted stay on
        // the executor they were given.
        defaultExecutor = MoreExecutors.listeningDecorator(service);
    }

    /**
     * submits an async task on the default executor service
     * @param callable work to be executed
     * @param <T> the type of the task's result
     * @return Future representing pending completion of the task
     */
    public static <T> Future<T> submit(Callable<T> callable) {
        return submit(callable, defaultExecutor);
    }

    /**
     * submits an async task on a given executor service
     * @param callable work to be executed
     * @param service the executor service
     * @param <T> the type of the task's result
     * @return  Future representing pending completion of the task
     */
    public static <T> Future<T> submit(Callable<T> callable, ExecutorService service) {
        return FutureImpl.from(MoreExecutors.listeningDecorator(service).submit(callable));
    }

    /**
     * @param value a value
     * @param <T>   the value type
     * @return Future containing the given value
     */
    public static <T> Future<T> immediate(T value) {
        return FutureImpl.from(Futures.<T>immediateFuture(value));
    }

    /**
     * @param throwable an exception (runtime or checked)
     * @param <T>   the value type
     * @return Future narrating the failure
     */
    public static <T> Future<T> immediateFail(Throwable throwable) {
        return FutureImpl.from(Futures.<T>immediateFailedFuture(throwable));
    }

    /**
     * a Future for all futures
     * @param futures variable of futures
     * @return {@link Future} of an array of the futures' results
     */
    public static Future<Object[]> all(Future ... futures){
        // Results keep the order of the arguments, not the order in which the futures complete.
        // With no arguments the result is an empty array.
        return all(Arrays.asList(futures)).map(new Function<List<Object>, Object[]>() {
            @Override
            public Object[] apply(List<Object> objects) {
                return Iterables.toArray(objects, Object.class);
            }
        });
    }

    /**
     * Recursive. The tail is combined first, then the head's result is put in front. For [a, b, c]
     * the empty list gets c, then b, then a, giving [a, b, c]. Recursion depth equals the list
     * size.
     */
    private static Future<List<Object>> all(final List<Future> futures){
        if (futures.isEmpty()) {
            // A LinkedList, because every level inserts at index 0.
            return immediate(new LinkedList<Object>());
        }

        final Future head = futures.get(0);
        // The tail is chained before the head completes, so every input is wired up at once.
        final Future<List<Object>> allTail = all(futures.subList(1, futures.size()));

        return head.map(new AsyncFunction<Object, List<Object>>() {
            @Override
            public Future<List<Object>> apply(final Object result) {
                return allTail.map(new Function<List<Object>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<Object> objects) {
                        // Changes the tail's list in place. That list is reachable only through
                        // this chain.
                        objects.add(0, result);
                        return objects;
                    }
                });
            }
        });
    }
}
