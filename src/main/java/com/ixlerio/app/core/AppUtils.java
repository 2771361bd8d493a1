/*
 * Both overloads end in the String form, which shows the toast on the main thread whichever thread
 * calls it.
 */
package com.ixlerio.app.core;

// Short toasts from any thread.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class AppUtils {
    private AppUtils() {
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        // The application context outlives any screen, so a toast posted late does not hold on to
        // a closed activity.
        Context appContext = context.getApplicationContext();
        Runnable show = () -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
