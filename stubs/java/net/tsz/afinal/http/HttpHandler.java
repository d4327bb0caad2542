/* Stand-in for the afinal library's HttpHandler: a handle that stops a request's callbacks. */
package net.tsz.afinal.http;

public class HttpHandler<T> {

    private volatile boolean cancelled;

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
