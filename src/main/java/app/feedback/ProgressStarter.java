/*
 * Controls the feedback screen's CircleProgressView. call, used as a request's start action, posts
 * show(activity, true) to the UI thread. The static show switches visibility and spinning
 * together, and ErrorHandler calls it with false on failure.
 */
package app.feedback;

import android.app.Activity;
import android.view.View;

import com.ixlerio.app.R;
import com.ixlerio.app.widget.CircleProgressView;

import rx.functions.Action0;

/**
 * Shows the feedback screen's spinner when a request starts (0 a message, 1 images); the request
 * may start on a background thread, so the spinner is set on the main thread. show(activity,
 * false) hides it again when the answer or the error comes.
 */
public final class ProgressStarter implements Action0 {
    private final Activity activity;

    // Both kinds of request show the one spinner.
    public ProgressStarter(Activity activity, int request) {
        this.activity = activity;
    }

    @Override
    public void call() {
        activity.runOnUiThread(() -> show(activity, true));
    }

    /**
     * Does not switch threads itself, so callers must already be on the UI thread.
     */
    public static void show(Activity activity, boolean busy) {
        // Looked up on every call instead of being kept; the activity's layout must contain
        // circle_progress.
        CircleProgressView progress = activity.findViewById(R.id.circle_progress);
        // GONE, not INVISIBLE, so the hidden spinner takes no room; stopping it also ends the
        // animation.
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            progress.startSpinning();
        } else {
            progress.stopSpinning();
        }
    }
}
