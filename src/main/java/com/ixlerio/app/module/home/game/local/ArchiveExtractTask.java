/*
 * Opens an archive with 7-Zip-JBinding on a worker thread, extracts every item through the
 * activity's callbacks, and then either starts a second pass for the archive inside a split
 * archive or deletes the source. The opened archive and the item count are stored on the activity,
 * where the UI runnables and the once-a-second progress timer read them. Views are only touched
 * from runnables posted to the UI thread. Every stream, archive and volume opener is closed in the
 * finally block, whether extraction succeeded or failed.
 */
package com.ixlerio.app.module.home.game.local;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixlerio.app.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;

import util.FileUtils2;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;

public final class ArchiveExtractTask implements Runnable {
    public final AddLocalGameActivity activity;
    public final String archiveName;
    public final String archivePath;
    public final String archiveType;
    public final TextView countView;
    public final String charset;
    public final boolean multiVolume;
    public final String password;
    public final AlertDialog progressDialog;
    public final boolean removeSource;

    public ArchiveExtractTask(AddLocalGameActivity addLocalGameActivity, String archiveName, boolean multiVolume, String archiveType, String password, String archivePath, TextView countView, String charset, boolean removeSource, AlertDialog alertDialog) {
        this.activity = addLocalGameActivity;
        this.archiveName = archiveName;
        this.multiVolume = multiVolume;
        this.archiveType = archiveType;
        this.password = password;
        this.archivePath = archivePath;
        this.countView = countView;
        this.charset = charset;
        this.removeSource = removeSource;
        this.progressDialog = alertDialog;
    }

    @Override
    public final void run() {
        final String archiveName = ArchiveExtractTask.this.archiveName;
        // Any SevenZip call loads the native library if it is not yet loaded, so this forces
        // loading before the archive is opened.
        SevenZip.getSevenZipVersion();
        AddLocalGameActivity.VolumeOpenCallback volumeStreamOpener = null;
        AddLocalGameActivity.VolumeOpenCallback singleFileStreamOpener = null;
        RandomAccessFile randomAccessFile = null;
        IInStream inStream = null;
        ISimpleInArchive iSimpleInArchive = null;
        try {
            // The 7z volumes are read through one VolumedArchiveInStream. Other multi-volume
            // formats get their first stream from the opener.
            if (multiVolume && archiveType.equals("7z")) {
                volumeStreamOpener = activity.new VolumeOpenCallback(password);
                inStream = new VolumedArchiveInStream(archivePath, volumeStreamOpener);
                activity.archive = SevenZip.openInArchive(null, inStream, activity.new PasswordOpenCallback(password));
            } else if (multiVolume) {
                singleFileStreamOpener = activity.new VolumeOpenCallback(password);
                inStream = singleFileStreamOpener.getStream(archivePath);
                // The object that supplied the first stream is also handed to openInArchive as its
                // callback. A null format lets 7-Zip detect the format itself.
                activity.archive = SevenZip.openInArchive(null, inStream, singleFileStreamOpener);
            } else {
                randomAccessFile = new RandomAccessFile(archivePath, "r");
                inStream = new RandomAccessFileInStream(randomAccessFile);
                activity.archive = SevenZip.openInArchive(null, inStream, activity.new PasswordOpenCallback(password));
            }
            // The detected format is used twice: in the label shown to the user and in the SPLIT
            // check after extraction.
            final ArchiveFormat archiveFormat = activity.archive.getArchiveFormat();
            FileUtils2.checkName(archiveName);
            FileUtils2.prepareName(archiveName);
            FileUtils2.registerName(archiveName);
            // itemCount lives on the activity so the UI runnable below and the progress timer can
            // read it.
            activity.itemCount = activity.archive.getNumberOfItems();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countView.setText("" + activity.itemCount);
                    activity.extractInfoView.setText(activity.getString(R.string.extract_a_to_b_in_c_format, archivePath,
                            archiveName, archiveFormat.toString()));
                }
            });
            // The first run is immediate and then one runs every 1000 ms. The task gets both this
            // extraction and its own timer.
            Timer timer = new Timer();
            timer.schedule(new ExtractProgressTimerTask(this, timer), 0L, 1000L);
            iSimpleInArchive = activity.archive.getSimpleInterface();
            AddLocalGameActivity.ArchiveExtractCallback archiveExtractCallback = activity.new ArchiveExtractCallback(
                    ArchiveExtractTask.this.archiveName, iSimpleInArchive, password, charset);
            // A null index array selects all items, and false means real extraction rather than a
            // test run. The call blocks until every item has been handled or an error is thrown.
            activity.archive.extract(null, false, archiveExtractCallback);
            if (archiveFormat.equals(ArchiveFormat.SPLIT)) {
                // A split archive holds another archive: drop the volume suffix and extract that one next
                final String innerArchivePath = archivePath.substring(0, archivePath.length() - 4);
                // For example, "game.zip.001" becomes "game.zip", and parent becomes "game"; an
                // inner name without an extension gets "~", so "game.001" gives "game" and "game~" as parent.
                final String parent = FileUtils2.getExtractDir(innerArchivePath);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        AddLocalGameActivity.startArchiveExtraction(activity, parent, innerArchivePath, password,
                                archiveType, false, true);
                    }
                });
            } else if (removeSource) {
                FileUtils2.deleteFile(archivePath);
            }
        } catch (SevenZipException e) {
            e.printStackTrace();
            e.printStackTraceExtended();
            final String message = e.getSevenZipExceptionMessage();
            // Errors are shown only for a real failure. A cancel, an empty message or the message
            // "abort" leave extractFailed false and show nothing.
            if (!activity.extractCancelled && !TextUtils.isEmpty(message) && !message.equals("abort")) {
                activity.extractFailed = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showExtractResult(activity.getString(R.string.extraction_failed), message, true);
                    }
                });
            }
        } catch (IOException e) {
            // An I/O failure, such as an archive that cannot be opened, is shown as a failure.
            e.printStackTrace();
            activity.extractFailed = true;
            final String message = e.getMessage();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showExtractResult(activity.getString(R.string.extraction_failed), message, true);
                }
            });
        } finally {
            // archive is read from the activity field, since that is where the open result was
            // stored. Each close has its own try so one failure does not skip the rest.
            IInArchive archive = activity.archive;
            if (archive != null) {
                try {
                    archive.close();
                } catch (SevenZipException e) {
                    e.printStackTraceExtended();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The file is only non-null in the single-file branch.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (iSimpleInArchive != null) {
                try {
                    iSimpleInArchive.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only one of the two openers is ever set, depending on which multi-volume branch ran.
            if (volumeStreamOpener != null) {
                try {
                    volumeStreamOpener.closeVolumes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (singleFileStreamOpener != null) {
                try {
                    singleFileStreamOpener.closeVolumes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
