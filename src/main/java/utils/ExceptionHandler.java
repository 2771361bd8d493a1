/*
 * Chains a crash listener in front of the previous default uncaught-exception handler. install
 * makes it the process default, and each uncaught exception goes to the listener first, then to
 * the saved handler.
 */
package utils;

import android.util.Log;

/**
 * The default handler of uncaught exceptions: tells the listener of the crash, then hands the
 * exception on to the handler that was there before (the system's, which ends the process).
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    public interface UncaughtListener {
        void onCrash(Throwable throwable);
    }

    private final UncaughtListener listener;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(UncaughtListener listener, Thread.UncaughtExceptionHandler previous) {
        this.listener = listener;
        this.previous = previous;
    }

    // Installing again replaces the listener rather than adding a second one.
    public static void install(UncaughtListener listener) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Unwrapping an installed instance keeps the chain one deep, so the earlier handler is
        // never wrapped twice.
        if (current instanceof ExceptionHandler) {
            current = ((ExceptionHandler) current).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(listener, current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A listener that throws is logged and ignored, so the exception still reaches the
        // previous handler.
        try {
            listener.onCrash(throwable);
        } catch (Throwable reportFailure) {
            Log.e("ExceptionHandler", "crash report failed", reportFailure);
        }
        // With no earlier handler, nothing more happens after the listener.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
