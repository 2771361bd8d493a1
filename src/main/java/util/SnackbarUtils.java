/*
 * Wraps Snackbar.make and show behind a null check on the view, taking duration, text, view in
 * that order.
 */
package util;

// Shows a Material Snackbar on a view.

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarUtils {
    private SnackbarUtils() {
    }

    // duration is a Snackbar.LENGTH_* value, e.g. -1 for LENGTH_SHORT; a null view shows nothing.
    public static void show(int duration, CharSequence text, View view) {
        if (view == null) {
            return;
        }
        Snackbar.make(view, text, duration).show();
    }
}
