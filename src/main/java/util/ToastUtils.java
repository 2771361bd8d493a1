/*
 * Every public method funnels into one helper that shows the toast with
 * IxleRioApplication.instance as context, on the main thread. The methods differ only in taking a
 * resource id or text, and in short or long duration.
 */
package util;

// Shows toasts with the application context, from any thread.

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixlerio.app.application.IxleRioApplication;

public final class ToastUtils {
    private ToastUtils() {
    }

    private static void toast(CharSequence text, int duration) {
        Runnable show = () -> Toast.makeText(IxleRioApplication.instance, text, duration).show();
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper, since a toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static void toast(int resId, int duration) {
        // The resource text is looked up on the calling thread, before any posting.
        toast(IxleRioApplication.instance.getText(resId), duration);
    }

    public static void show(int resId) {
        toast(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int resId) {
        toast(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    // Notices stay longer on screen.
    public static void showNotice(int resId) {
        toast(resId, Toast.LENGTH_LONG);
    }

    public static void showResource(int resId) {
        toast(resId, Toast.LENGTH_SHORT);
    }

    public static void showText(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        toast(resId, Toast.LENGTH_SHORT);
    }
}
