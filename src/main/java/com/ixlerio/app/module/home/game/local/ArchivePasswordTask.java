package com.ixlerio.app.module.home.game.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.app.R;
import com.ixlerio.app.core.AppUtils;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;

import app.game.local.AutoDetectPasswordClickListener;
import app.game.local.PasswordBookClickListener;
import app.game.local.PasswordCancelClickListener;
import app.game.local.PasswordConfirmClickListener;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;
import app.setting.handlers.PasswordFileList;

/**
 * Opens the archive at archivePath and checks whether it needs a password. It then either shows
 * the encoding dialog or asks for a password. All UI work is posted through runOnUiThread, so run
 * can do its archive I/O off the UI thread.
 */
public final class ArchivePasswordTask implements Runnable {
    public final AddLocalGameActivity activity;
    public final String gameName;
    public final boolean multiVolume;
    public final String archiveType;
    public final String password;
    public final String archivePath;
    public final boolean inner;

    public ArchivePasswordTask(AddLocalGameActivity activity, String gameName, String archiveType, String password, String archivePath, boolean multiVolume, boolean inner) {
        this.activity = activity;
        this.gameName = gameName;
        this.multiVolume = multiVolume;
        this.archiveType = archiveType;
        this.password = password;
        this.archivePath = archivePath;
        this.inner = inner;
    }

    @Override
    public final void run() {
        SevenZip.getSevenZipVersion();
        IInArchive inArchive = null;
        IInStream iInStream = null;
        RandomAccessFile randomAccessFile = null;
        ISimpleInArchive simpleArchive = null;
        AddLocalGameActivity.VolumeOpenCallback volumeOpenCallback = null;
        AddLocalGameActivity.VolumeOpenCallback cachingVolumeOpenCallback = null;
        try {
            // There are three ways to open the archive: split 7z goes through
            // VolumedArchiveInStream, other split archives through the caching callback, and a
            // single file through a plain RandomAccessFile.
            if (this.multiVolume && this.archiveType.equals("7z")) {
                volumeOpenCallback = this.activity.new VolumeOpenCallback(this.password);
                iInStream = new VolumedArchiveInStream(this.archivePath, volumeOpenCallback);
                inArchive = SevenZip.openInArchive(null, iInStream, this.activity.new PasswordOpenCallback(this.password));
            } else if (this.multiVolume) {
                cachingVolumeOpenCallback = this.activity.new VolumeOpenCallback(this.password);
                iInStream = cachingVolumeOpenCallback.getStream(this.archivePath);
                // Unlike the other branches, the callback that produced the first stream is also
                // passed as the open callback.
                inArchive = SevenZip.openInArchive(null, iInStream, cachingVolumeOpenCallback);
            } else {
                randomAccessFile = new RandomAccessFile(this.archivePath, "r");
                iInStream = new RandomAccessFileInStream(randomAccessFile);
                inArchive = SevenZip.openInArchive(null, iInStream, this.activity.new PasswordOpenCallback(this.password));
            }
            inArchive.getArchiveFormat();
            int numberOfItems = inArchive.getNumberOfItems();
            simpleArchive = inArchive.getSimpleInterface();
            if (TextUtils.isEmpty(this.password)) {
                // Without a password, the first non-folder entry decides whether the archive is encrypted
                boolean encrypted = false;
                // If the archive is empty or holds only folders, encrypted stays false and no
                // password is requested.
                for (int i = 0; i < numberOfItems; i++) {
                    ISimpleInArchiveItem archiveItem = simpleArchive.getArchiveItem(i);
                    if (!archiveItem.isFolder()) {
                        encrypted = archiveItem.isEncrypted();
                        break;
                    }
                }
                if (encrypted) {
                    // The message is "WRONG_PASSWORD", so the catch below routes this to the
                    // password dialog, just as if opening had failed.
                    throw new SevenZipException(ExtractOperationResult.WRONG_PASSWORD.name());
                }
            }
            // With a password, a test run over every item checks it. Passing null selects all
            // items, and true means test mode, so nothing is written to disk.
            if (!TextUtils.isEmpty(this.password)) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AddLocalGameActivity addLocalGameActivity = ArchivePasswordTask.this.activity;
                        String message = addLocalGameActivity.getString(R.string.test_archive_password);
                        addLocalGameActivity.setLoadingState(message, true);
                    }
                });
                inArchive.extract(null, true, this.activity.new ExtractCallback(simpleArchive, this.password));
            }
            // Reached when no password was given and the archive is not encrypted, or when the
            // test run finished without throwing.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AddLocalGameActivity.showEncodingDialog(ArchivePasswordTask.this.activity, ArchivePasswordTask.this.gameName, ArchivePasswordTask.this.archivePath, ArchivePasswordTask.this.password, ArchivePasswordTask.this.archiveType, ArchivePasswordTask.this.multiVolume, ArchivePasswordTask.this.inner);
                }
            });
        } catch (SevenZipException e) {
            e.printStackTrace();
            e.printStackTraceExtended();
            // The test below relies on && binding tighter than ||. The codec message counts as a
            // password failure only for 7z and rar. A DATAERROR cause counts only when a password
            // was supplied.
            String sevenZipExceptionMessage = e.getSevenZipExceptionMessage();
            // The test run's result ("password_ok", "no_need_password") comes as the cause's
            // message, or as the exception's own when it has no cause.
            String resultMessage = e.getCause() != null ? e.getCause().getMessage() : sevenZipExceptionMessage;
            // Password missing or wrong: ask the user for one
            if (!TextUtils.isEmpty(sevenZipExceptionMessage)
                    && (sevenZipExceptionMessage.equals("WRONG_PASSWORD") || (this.archiveType.equals("7z")
                    || this.archiveType.equals("rar"))
                    && sevenZipExceptionMessage.equals("Archive file can't be opened with any of the registered codecs"))
                    || e.getCause() != null
                    && Objects.equals(e.getCause().getMessage(), "need_password") || e.getCause()
                    != null && Objects.equals(e.getCause().getMessage(), "WRONG_PASSWORD")
                    || !TextUtils.isEmpty(this.password) && e.getCause() != null
                    && Objects.equals(e.getCause().getMessage(), "DATAERROR")) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AddLocalGameActivity addLocalGameActivity = ArchivePasswordTask.this.activity;
                        boolean multiVolume = ArchivePasswordTask.this.multiVolume;
                        String gameName = ArchivePasswordTask.this.gameName;
                        String archivePath = ArchivePasswordTask.this.archivePath;
                        String archiveType = ArchivePasswordTask.this.archiveType;
                        boolean inner = ArchivePasswordTask.this.inner;
                        // The loading state stays up while the password dialog is open.
                        addLocalGameActivity.setLoadingState(addLocalGameActivity.getString(R.string.wait_archive_password), true);
                        // Each of these single-element arrays is a mutable cell shared with the
                        // click listeners below, so the listeners and the dialog see the same
                        // values. total starts as the password list size.
                        final String[] foundPassword = {""};
                        final boolean[] running = {false};
                        final boolean[] found = {false};
                        final int[] tried = {0};
                        final int[] total = {0};
                        final int[] seconds = {0};
                        final View dialogView = addLocalGameActivity.getLayoutInflater().inflate(R.layout.dialog_password_edit_text, null, false);
                        final TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                        textInputLayout.setHint(R.string.input_password);
                        final EditText editText = dialogView.findViewById(android.R.id.text1);
                        final TextView messageView = dialogView.findViewById(R.id.tv_msg);
                        final RelativeLayout relativeLayout = dialogView.findViewById(R.id.rl_title);
                        final TextView timerView = dialogView.findViewById(R.id.progressTimer);
                        final TextView triedView = dialogView.findViewById(R.id.progressCount);
                        final TextView totalView = dialogView.findViewById(R.id.progressTotal);
                        final LinearProgressIndicator linearProgressIndicator = dialogView.findViewById(R.id.progressBar);
                        final TextView percentView = dialogView.findViewById(R.id.progressPercent);
                        final TextView percentSignView = dialogView.findViewById(R.id.progressPercentSign);
                        TextView countView = dialogView.findViewById(R.id.tv_count);
                        final CheckBox checkBox = dialogView.findViewById(R.id.cb_auto_detect_password);
                        checkBox.setOnClickListener(new AutoDetectPasswordClickListener(checkBox, editText, relativeLayout, linearProgressIndicator, percentView, percentSignView));
                        // The message and progress views start hidden and zeroed. The auto-detect
                        // checkbox listener receives them and controls when they appear.
                        messageView.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);
                        linearProgressIndicator.setVisibility(View.GONE);
                        percentView.setVisibility(View.GONE);
                        percentSignView.setVisibility(View.GONE);
                        messageView.setText("");
                        timerView.setText("");
                        triedView.setText("0");
                        linearProgressIndicator.setProgress(0);
                        percentView.setText("0");
                        PasswordFileList passwordFileList = new PasswordFileList(addLocalGameActivity.hostActivity, 0);
                        addLocalGameActivity.passwordBook = passwordFileList;
                        int size = passwordFileList.items.size();
                        total[0] = size;
                        totalView.setText("" + size);
                        countView.setText("(" + size + ")");
                        // With an empty password list, auto-detect has nothing to try, so the
                        // checkbox is disabled.
                        if (size == 0) {
                            checkBox.setEnabled(false);
                        }
                        // The buttons get null listeners here and real ones after show().
                        // AlertDialog closes itself when a button's builder listener runs, but
                        // replacing the view listener keeps the dialog open for validation.
                        // getButton returns null until show() has run. setCancelable(false) makes
                        // the user pick a button.
                        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(addLocalGameActivity.hostActivity, android.R.style.Theme_DeviceDefault_DayNight)).setTitle(R.string.input_password).setCancelable(false).setView(dialogView).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).setNeutralButton(R.string.password_book, null).create();
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new PasswordBookClickListener(addLocalGameActivity));
                        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        final Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new PasswordCancelClickListener(addLocalGameActivity, okButton, dialog, cancelButton, running));
                        okButton.setVisibility(View.VISIBLE);
                        okButton.setOnClickListener(new PasswordConfirmClickListener(addLocalGameActivity, checkBox, running, okButton, tried, size, total, seconds, timerView, found, editText, triedView, linearProgressIndicator, percentView, multiVolume, gameName, archivePath, archiveType, inner, dialog, textInputLayout, messageView, cancelButton, foundPassword));
                    }
                });
            } else if (Objects.equals(resultMessage, "password_ok")) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AddLocalGameActivity.showEncodingDialog(ArchivePasswordTask.this.activity, ArchivePasswordTask.this.gameName, ArchivePasswordTask.this.archivePath, ArchivePasswordTask.this.password, ArchivePasswordTask.this.archiveType, ArchivePasswordTask.this.multiVolume, ArchivePasswordTask.this.inner);
                    }
                });
            } else if (Objects.equals(resultMessage, "no_need_password")) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AddLocalGameActivity.showEncodingDialog(ArchivePasswordTask.this.activity, ArchivePasswordTask.this.gameName, ArchivePasswordTask.this.archivePath, ArchivePasswordTask.this.password, ArchivePasswordTask.this.archiveType, ArchivePasswordTask.this.multiVolume, ArchivePasswordTask.this.inner);
                    }
                });
            } else if ("Archive file can't be opened with any of the registered codecs".equals(sevenZipExceptionMessage)) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AddLocalGameActivity addLocalGameActivity = ArchivePasswordTask.this.activity;
                        addLocalGameActivity.hideLoading(false);
                    }
                });
                AppUtils.showToast(this.activity.hostActivity, R.string.extract_error_no_registered_codecs);
            } else {
                // Any other failure, such as a corrupt archive, ends the loading state too
                showFailed();
            }
        } catch (IOException e) {
            // An archive that cannot be opened or read ends the loading state and is reported.
            e.printStackTrace();
            showFailed();
        } finally {
            // Each resource is closed in its own try, so one failing close does not skip the rest.
            // A null means that step was never reached, for example when opening threw. The
            // archive is closed before the stream it reads from, and the RandomAccessFile after
            // the stream that wraps it.
            if (inArchive != null) {
                try {
                    inArchive.close();
                } catch (SevenZipException sevenZipException) {
                    sevenZipException.printStackTraceExtended();
                }
            }
            if (iInStream != null) {
                try {
                    iInStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            if (simpleArchive != null) {
                try {
                    simpleArchive.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            if (volumeOpenCallback != null) {
                try {
                    volumeOpenCallback.closeVolumes();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            if (cachingVolumeOpenCallback != null) {
                try {
                    cachingVolumeOpenCallback.closeVolumes();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
    }

    // Ends the loading state and says the extraction failed.
    private void showFailed() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ArchivePasswordTask.this.activity.hideLoading(false);
            }
        });
        AppUtils.showToast(this.activity.hostActivity, R.string.extraction_failed);
    }
}
