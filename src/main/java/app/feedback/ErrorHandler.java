/*
 * Failure action for the feedback screen's requests: it hides the spinner through
 * ProgressStarter.show and shows a toast chosen by the request number given at construction.
 */
package app.feedback;

import android.app.Activity;

import com.ixlerio.app.R;

import util.ToastUtils;

import rx.functions.Action1;

/**
 * A feedback request failed: the spinner stops and a toast says what did not get through
 * (0 the message, 1 the images, 2 the conversation). What is already shown in the list stays.
 */
public final class ErrorHandler implements Action1<Throwable> {
    /**
     * Indexed by request, which must be 0, 1 or 2.
     */
    private static final int[] MESSAGES = {R.string.feedback_send_failed, R.string.feedback_upload_failed, R.string.feedback_load_failed};
    private final Activity activity;
    private final int request;

    public ErrorHandler(Activity activity, int request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void call(Throwable error) {
        ProgressStarter.show(activity, false);
        ToastUtils.show(MESSAGES[request]);
    }
}
