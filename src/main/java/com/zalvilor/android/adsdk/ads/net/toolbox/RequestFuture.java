package com.zalvilor.android.adsdk.ads.net.toolbox;

import com.zalvilor.android.adsdk.ads.net.NetError;
import com.zalvilor.android.adsdk.ads.net.Request;
import com.zalvilor.android.adsdk.ads.net.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A class to transform a callback-based Request into a blocking
 * one(synchronous) by implements the Future interface.
 *
 * <pre>{@code
 * RequestFuture<String> future = RequestFuture.create();
 * StringRequest request = new StringRequest(method, url, future, future);
 *
 * try {
 *     // get() will block until the request has finished
 *     String response = future.get();
 * } catch (InterruptedException e) {
 *     // handle it
 * } catch (ExecutionException e) {
 * }
 * }</pre>
 *
 * @param <T> result type
 */
public class RequestFuture<T> implements Future<T>, Response.ErrorListener,
        Response.Listener<T> {

    private Request<?> request;

    /**
     * whether this request done
     */
    private boolean done = false;

    /**
     * request result
     */
    private T result;

    /**
     * request error
     */
    private NetError error;


    /**
     * Instances come only from create().
     */
    private RequestFuture() {
    }

    /**
     * factory method to help create a instance
     */
    public static <E> RequestFuture<E> create() {
        return new RequestFuture<>();
    }

    /**
     * cancel the request. if the request has done or error
     * occur will cancel failure
     */
    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false once a result, an error or a cancel has been recorded, and also when no
        // request is attached.
        if (request != null && !isDone()) {
            request.cancel();
            return true;
        }
        return false;
    }

    /**
     * block until the request done, exception occur or success. If
     * exception occur, will throw the {@link ExecutionException}
     */
    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            // A null timeout makes waitForResult wait with no limit, so a TimeoutException is not
            // expected here.
            return waitForResult(null);
        } catch (TimeoutException e) {
            // this should never occurs
            throw new AssertionError(e);
        }
    }

    /**
     * block until the request done, exception occur or success. If
     * exception occur, will throw the {@link ExecutionException}
     */
    @Override
    public T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The timeout is truncated to whole milliseconds. For example, 500 MICROSECONDS becomes 0,
        // which checks once and does not wait.
        return waitForResult(
                TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    /**
     * used to get request result or throw exception
     */
    private synchronized T waitForResult(Long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException {
        // An error takes precedence over a result when both have been set.
        if (error != null) {
            throw new ExecutionException(error);
        }
        if (done) {
            return result;
        }
        // A zero or negative timeout skips waiting and goes straight to the checks below.
        if (timeoutMs == null) {
            wait(0);
        } else if (timeoutMs > 0) {
            wait(timeoutMs);
        }

        if (error != null) {
            throw new ExecutionException(error);
        }
        // Reaching here with neither done nor an error means the wait ended before either callback
        // arrived.
        if (!done) {
            throw new TimeoutException();
        }
        return result;
    }

    /**
     * whether request has canceled
     */
    @Override
    public boolean isCancelled() {
        return request != null && request.isCanceled();
    }

    /**
     * if true, indicate the request maybe success or failure
     */
    @Override
    public synchronized boolean isDone() {
        // Cancellation counts as done even though no result or error was delivered.
        return done || error != null || isCancelled();
    }

    @Override
    public synchronized void setResult(T result) {
        // done and result are set under this object's lock before notifyAll, so a woken waiter
        // sees both.
        done = true;
        this.result = result;
        notifyAll();
    }

    @Override
    public synchronized void setError(NetError error) {
        // Waiters in waitForResult wake here and throw an ExecutionException wrapping this error.
        this.error = error;

        notifyAll();
    }

}
