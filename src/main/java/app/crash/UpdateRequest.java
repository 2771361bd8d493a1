/*
 * Thread that performs one update check. run builds a form POST from params and headers, executes
 * it with OkHttp on this thread, parses a successful JSON body into Answer with Gson, and posts
 * the result to the main thread. show runs there and clears AppState.updateInProgress first in
 * every case. It then shows a dialog for a newer version or, only for a check the user started, a
 * toast. Start it with start(), not run(), because run blocks on the network.
 */
package app.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.ixlerio.app.R;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import state.AppState;
import util.ToastUtils;

/**
 * Posts the update check's form off the main thread and shows the answer: a newer version in a
 * dialog; otherwise, when the user asked, a toast. AppState.updateInProgress is cleared at the end.
 */
final class UpdateRequest extends Thread {
    private final UpdateContext context;
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    UpdateRequest(UpdateContext context, String url, Map<String, String> params, Map<String, String> headers) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.headers = headers;
    }

    // The server's answer: whether versionCode/versionName is newer than the version sent.
    static final class Answer {
        /**
         * Gson fills the fields by JSON key name; missing keys leave false, 0 and null.
         */
        boolean update;
        int versionCode;
        String versionName;
    }

    @Override
    public void run() {
        Answer answer = null;
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        // header() replaces an earlier value of the same name, so each map entry sets exactly one
        // header.
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response even on failure. A non-2xx status leaves answer
        // null, just like an exception does.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            if (response.isSuccessful()) {
                // Invalid JSON throws and is caught below; an empty body gives null. Both count as
                // a failed check.
                answer = new Gson().fromJson(response.body().string(), Answer.class);
            }
        } catch (Exception e) {
            Log.w("UpdateRequest", "update check failed", e);
        }
        Answer result = answer;
        // Dialogs and toasts need the UI thread, so the result is handed to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> show(result));
    }

    private void show(Answer answer) {
        // Cleared before any early return, so a finishing screen does not leave a check marked as
        // running.
        AppState.updateInProgress = false;
        if (answer != null && answer.update) {
            // A dialog on a finishing activity can fail for want of a valid window, so the answer
            // is dropped instead.
            if (context.screen instanceof Activity && ((Activity) context.screen).isFinishing()) {
                return;
            }
            new AlertDialog.Builder(new ContextThemeWrapper(context.screen, android.R.style.Theme_DeviceDefault_Dialog))
                    .setTitle(R.string.update_available_title)
                    .setMessage(context.screen.getString(R.string.update_available, answer.versionName))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else if (context.updating) {
            // A null answer means the request or parsing failed; a non-null answer without update
            // means this version is current.
            ToastUtils.show(answer == null ? R.string.update_check_failed : R.string.update_latest);
        }
    }
}
