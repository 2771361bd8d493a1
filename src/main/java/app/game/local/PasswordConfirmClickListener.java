package app.game.local;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;
import com.ixlerio.app.module.home.game.local.ExtractProgressTimerTask;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;

/**
 * The password dialog's OK: tries the typed password, or (auto-detect) each one of the password
 * book in turn with progress, each by a test run of the archive off the UI thread. The right one
 * closes the dialog and goes on to the encoding dialog; otherwise the dialog says none was right.
 */
public final class PasswordConfirmClickListener implements View.OnClickListener {
    private final AddLocalGameActivity activity;
    private final CheckBox checkBox;
    private final boolean[] running;
    private final Button okButton;
    private final int[] tried;
    private final int size;
    private final int[] total;
    private final int[] seconds;
    private final TextView timerView;
    private final boolean[] found;
    private final EditText editText;
    private final TextView countView;
    private final LinearProgressIndicator progressBar;
    private final TextView percentView;
    private final boolean multiVolume;
    private final String gameName;
    private final String archivePath;
    private final String archiveType;
    private final boolean inner;
    private final AlertDialog dialog;
    private final TextInputLayout inputLayout;
    private final TextView messageView;
    private final Button cancelButton;
    private final String[] password;

    public PasswordConfirmClickListener(AddLocalGameActivity activity, CheckBox checkBox, boolean[] running, Button okButton, int[] tried, int size, int[] total, int[] seconds,
                                        TextView timerView, boolean[] found, EditText editText, TextView countView, LinearProgressIndicator progressBar, TextView percentView,
                                        boolean multiVolume, String gameName, String archivePath, String archiveType, boolean inner, AlertDialog dialog,
                                        TextInputLayout inputLayout, TextView messageView, Button cancelButton, String[] password) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.running = running;
        this.okButton = okButton;
        this.tried = tried;
        this.size = size;
        this.total = total;
        this.seconds = seconds;
        this.timerView = timerView;
        this.found = found;
        this.editText = editText;
        this.countView = countView;
        this.progressBar = progressBar;
        this.percentView = percentView;
        this.multiVolume = multiVolume;
        this.gameName = gameName;
        this.archivePath = archivePath;
        this.archiveType = archiveType;
        this.inner = inner;
        this.dialog = dialog;
        this.inputLayout = inputLayout;
        this.messageView = messageView;
        this.cancelButton = cancelButton;
        this.password = password;
    }

    @Override
    public void onClick(View v) {
        List<String> candidates;
        if (checkBox.isChecked()) {
            candidates = activity.passwordBook.items;
        } else {
            String typed = editText.getText().toString();
            if (typed.isEmpty()) {
                inputLayout.setError(activity.getString(R.string.input_password));
                return;
            }
            candidates = Collections.singletonList(typed);
        }
        inputLayout.setError(null);
        messageView.setVisibility(View.GONE);
        running[0] = true;
        found[0] = false;
        okButton.setEnabled(false);
        checkBox.setEnabled(false);
        long start = SystemClock.elapsedRealtime();
        new Thread(() -> {
            for (int i = 0; i < candidates.size() && running[0] && !found[0]; i++) {
                if (opens(candidates.get(i))) {
                    found[0] = true;
                    password[0] = candidates.get(i);
                }
                tried[0] = i + 1;
                seconds[0] = (int) ((SystemClock.elapsedRealtime() - start) / 1000);
                activity.runOnUiThread(() -> ExtractProgressTimerTask.showProgress(timerView, countView, progressBar, percentView, seconds[0], tried[0], total[0]));
            }
            activity.runOnUiThread(this::finish);
        }).start();
    }

    private void finish() {
        running[0] = false;
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        checkBox.setEnabled(size > 0);
        if (found[0]) {
            dialog.dismiss();
            AddLocalGameActivity.showEncodingDialog(activity, gameName, archivePath, password[0], archiveType, multiVolume, inner);
        } else if (checkBox.isChecked()) {
            messageView.setText(R.string.password_not_in_book);
            messageView.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setError(activity.getString(R.string.password_wrong));
        }
    }

    /** Whether the archive opens with this password and its first file tests right. */
    private boolean opens(String candidate) {
        AddLocalGameActivity.VolumeOpenCallback volumes = activity.new VolumeOpenCallback(candidate);
        IInStream stream = null;
        IInArchive archive = null;
        try {
            stream = multiVolume && archiveType.equals("7z") ? new VolumedArchiveInStream(archivePath, volumes) : volumes.getStream(archivePath);
            archive = SevenZip.openInArchive(null, stream, volumes);
            archive.extract(null, true, activity.new ExtractCallback(archive.getSimpleInterface(), candidate));
            return true;
        } catch (SevenZipException e) {
            String cause = e.getCause() != null ? e.getCause().getMessage() : e.getSevenZipExceptionMessage();
            return "password_ok".equals(cause) || "no_need_password".equals(cause);
        } finally {
            try {
                if (archive != null) {
                    archive.close();
                }
                if (stream != null) {
                    stream.close();
                }
                volumes.closeVolumes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
