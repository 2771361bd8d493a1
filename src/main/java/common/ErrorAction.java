/*
 * Used as the error callback of an Rx subscribe; it only logs, with the stack trace, and takes no
 * other action.
 */
package common;

import android.util.Log;

import rx.functions.Action1;

/** An Rx error handler that logs the failure under the number of the place that subscribed. */
public final class ErrorAction implements Action1<Throwable> {
    public final int code;

    public ErrorAction(int code) {
        this.code = code;
    }

    @Override
    public void call(Throwable throwable) {
        Log.e("ErrorAction", "error " + code, throwable);
    }
}
