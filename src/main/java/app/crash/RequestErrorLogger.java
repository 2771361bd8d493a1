package app.crash;

import android.util.Log;

import rx.functions.Action1;

/**
 * Error action of a request whose failure the app only logs (the crash-log upload); the number
 * names the request in the log.
 */
public final class RequestErrorLogger implements Action1<Throwable> {
    private final int request;

    public RequestErrorLogger(int request) {
        this.request = request;
    }

    @Override
    public void call(Throwable throwable) {
        Log.w("Request", "request " + request + " failed", throwable);
    }
}
