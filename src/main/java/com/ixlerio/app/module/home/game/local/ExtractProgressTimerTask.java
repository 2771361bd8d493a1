/*
 * Reports extraction progress each second: the timer thread counts the tick and posts the update
 * to the UI thread, which reads the dialog and the activity's extracted and total counts. On the
 * first tick after the dialog stops showing, the timer is cancelled instead of updating.
 */
package com.ixlerio.app.module.home.game.local;

import android.app.AlertDialog;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ixlerio.app.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks once a second while ArchiveExtractTask runs: shows the time taken and how many of the
 * archive's items are out in its dialog, and stops the timer once that dialog has gone.
 */
public final class ExtractProgressTimerTask extends TimerTask {
    private final ArchiveExtractTask task;
    private final Timer timer;
    /**
     * Starts at -1 so that the first tick, pre-incremented, shows zero seconds.
     */
    private long seconds = -1;

    public ExtractProgressTimerTask(ArchiveExtractTask task, Timer timer) {
        this.task = task;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Copied to a local so the UI update shows this tick's count, and so the lambda captures
        // an effectively final value.
        long elapsed = ++seconds;
        task.activity.runOnUiThread(() -> {
            AlertDialog dialog = task.progressDialog;
            if (!dialog.isShowing()) {
                timer.cancel();
                return;
            }
            showProgress(dialog.findViewById(R.id.progressTimer), dialog.findViewById(R.id.progressCount), dialog.findViewById(R.id.progressBar),
                    dialog.findViewById(R.id.progressPercent), elapsed, task.activity.extractedCount, task.activity.itemCount);
        });
    }

    /** The progress views of the extraction and password dialogs: time taken, done, bar and percent. */
    public static void showProgress(TextView timerView, TextView countView, LinearProgressIndicator bar, TextView percentView, long seconds, int done, int total) {
        // Rounded down: 7 of 20 items gives 700 / 20 = 35; a total of 0 shows 0 rather than
        // dividing by zero.
        int percent = total == 0 ? 0 : done * 100 / total;
        timerView.setText(DateUtils.formatElapsedTime(seconds));
        countView.setText(String.valueOf(done));
        bar.setProgress(percent);
        percentView.setText(String.valueOf(percent));
    }
}
