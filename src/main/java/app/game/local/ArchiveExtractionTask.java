/*
 * The file name is tested against volume-naming rules in a fixed order, and the first rule that
 * matches sets the multi-part flag, the base name and the first volume's name. Those names are
 * resolved against the file's folder. The first bytes of the chosen volume are then compared with
 * fixed signature arrays, with a trailer check for ".zip" names. The results are packed into a
 * string array and handed to the UI thread, which either starts extraction or shows a notice that
 * the volume is missing.
 */
package app.game.local;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.FileUtils2;

/**
 * Background task that detects the archive format of a local game file, resolves the
 * first volume of a multi-part archive, then hands off to extraction on the UI thread.
 */
public final class ArchiveExtractionTask implements Runnable {
    public final AddLocalGameActivity activity;
    /**
     * Full path of the file the user picked; any of its volumes may be given.
     */
    public final String path;

    public ArchiveExtractionTask(AddLocalGameActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        String targetPathUnique;
        String baseName;
        String targetPath;
        boolean isMultiPart;
        this.activity.getClass();
        File file = new File(this.path);
        String fileName = file.getName();
        fileName.toLowerCase(Locale.ROOT);

        // Any volume maps to the first: "game.7z.003" gives
        // base "game" and target "game.7z.001". Each rule must match the whole name, so
        // "game.2024.zip" is no volume.
        Matcher sevenZipVolume = Pattern.compile("(.*)\\.7z\\.\\d{3}", Pattern.CASE_INSENSITIVE).matcher(fileName);
        if (sevenZipVolume.matches()) {
            isMultiPart = true;
            baseName = sevenZipVolume.group(1);
            targetPath = fileName.substring(0, fileName.length() - 3) + "001";
        } else {
            isMultiPart = false;
            targetPath = fileName;
            baseName = null;
        }

        if (!isMultiPart) {
            // Same rule for ".zip.NNN", e.g. "game.zip.002" gives "game.zip.001" with base "game".
            Matcher zipVolume = Pattern.compile("(.*)\\.zip\\.\\d{3}", Pattern.CASE_INSENSITIVE).matcher(fileName);
            if (zipVolume.matches()) {
                targetPath = fileName.substring(0, fileName.length() - 3) + "001";
                baseName = zipVolume.group(1);
                isMultiPart = true;
            }
        }

        if (!isMultiPart) {
            // Spanned zip parts, e.g. "game.z05" gives "game.z01"; a plain "game.zip" needs two
            // digits after "z" and does not match.
            Matcher zipSpan = Pattern.compile("(.*)\\.z\\d{2}", Pattern.CASE_INSENSITIVE).matcher(fileName);
            if (zipSpan.matches()) {
                targetPath = fileName.substring(0, fileName.length() - 2) + "01";
                baseName = zipSpan.group(1);
                isMultiPart = true;
            }
        }

        if (!isMultiPart) {
            // RAR volumes start at 00, so "game.r07" gives "game.r00" with base "game".
            Matcher rarVolume = Pattern.compile("(.*)\\.r\\d{2}", Pattern.CASE_INSENSITIVE).matcher(fileName);
            if (rarVolume.matches()) {
                targetPath = fileName.substring(0, fileName.length() - 2) + "00";
                baseName = rarVolume.group(1);
                isMultiPart = true;
            }
        }

        if (!isMultiPart) {
            Matcher rarPart = Pattern.compile("(.*)\\.part(\\d+)(\\.rar)", Pattern.CASE_INSENSITIVE).matcher(fileName);
            if (rarPart.matches()) {
                if (rarPart.group(2) != null && rarPart.group(3) != null) {
                    // Drops the part number plus ".rar" (4 chars) and pads 1 to the number's width,
                    // so "game.part3.rar" gives "game.part1.rar" and "game.part03.rar" "game.part01.rar".
                    targetPathUnique = fileName.substring(0, fileName.length() - (rarPart.group(2).length() + 4)) + String.format(Locale.ROOT, "%0" + rarPart.group(2).length() + "d", 1) + rarPart.group(3);
                    File firstPart = new File(file.getParent(), targetPathUnique);
                    // When the padded first part is absent, the first name accepted by
                    // SplitArchiveFilter is used instead; File.list promises no order.
                    if (!firstPart.exists()) {
                        String[] files = firstPart.getParentFile().list(new SplitArchiveFilter());
                        if (files != null && files.length > 0) {
                            targetPathUnique = files[0];
                        }
                    }
                } else {
                    targetPathUnique = fileName;
                }
                baseName = rarPart.group(1);
                targetPath = targetPathUnique;
                isMultiPart = true;
            }
        }

        // The bare ".NNN" rule runs last, so names like "game.7z.003" are claimed by the earlier
        // rule and keep base "game" rather than "game.7z".
        if (!isMultiPart) {
            Matcher numberedVolume = Pattern.compile("(.*)\\.\\d{3}", Pattern.CASE_INSENSITIVE).matcher(fileName);
            if (numberedVolume.matches()) {
                targetPath = fileName.substring(0, fileName.length() - 3) + "001";
                baseName = numberedVolume.group(1);
                isMultiPart = true;
            }
        }

        String baseNamePath;
        // Without a base name the last extension is cut, so "/a/game.zip" gives "/a/game"; a name
        // without one gets "~", so "/a/game" gives "/a/game~".
        if (TextUtils.isEmpty(baseName)) {
            baseNamePath = FileUtils2.getExtractDir(this.path);
        } else {
            // The base name is joined to the file's folder, e.g. "/a/game.7z.003" gives "/a/game".
            baseNamePath = new File(file.getParent(), baseName).getPath();
        }

        // From here on this holds the full path of the first volume, e.g. "/a/game.7z.001".
        targetPathUnique = new File(file.getParent(), targetPath).getPath();
        byte[] sevenZipMagic = {55, 122, -68, -81, 39, 28};
        byte[] rarMagic = {82, 97, 114, 33, 26, 7};
        byte[] zipLocalMagic = {80, 75, 3, 4};
        byte[] zipSpanMagic = {80, 75, 7, 8};
        byte[] zipEndMagic = {80, 75, 5, 6};


        // Only existence is checked here; when the volume is missing, no bytes are read, the
        // format stays empty and the UI shows the notice.
        boolean isReadable = FileUtils2.exists(targetPathUnique);
        String format = "";
        if (isReadable) {
            try (RandomAccessFile raf = new RandomAccessFile(targetPathUnique, "r")) {
                byte[] header = new byte[6];
                // A file shorter than six bytes leaves the tail of the header as zeros, so the
                // six-byte comparisons below cannot match it.
                int read = raf.read(header);
                if (read > 0) {
                    for (int i = 0; i < read; i++) {
                    }
                    if (Arrays.equals(header, sevenZipMagic)) {
                        format = "7z";
                    } else if (Arrays.equals(header, rarMagic)) {
                        format = "rar";
                    } else if (header[0] == zipLocalMagic[0] && header[1] == zipLocalMagic[1] && (header[2] == zipLocalMagic[2] || header[2] == zipSpanMagic[2]) && (header[3] == zipLocalMagic[3] || header[3] == zipSpanMagic[3])) {
                        format = "zip";
                    } else {
                        String extension = FileUtils2.getExtension(targetPath);
                        if (extension.equalsIgnoreCase("zip")) {
                            // Look for the end-of-central-directory record at the file's tail
                            byte[] trailer = new byte[6];
                            long length = raf.length();
                            // For a file of 22 bytes or more, the read starts 22 bytes before the
                            // end; a shorter file is read from where the header read stopped.
                            if (length >= 22) {
                                raf.seek(length - 22);
                            }
                            int trailerRead = raf.read(trailer);
                            if (trailerRead > 0) {
                                for (int i = 0; i < trailerRead; i++) {
                                }
                                if (trailer[0] != zipEndMagic[0] || trailer[1] != zipEndMagic[1] || trailer[2] != zipEndMagic[2] || trailer[3] != zipEndMagic[3]) {
                                } else {
                                    format = "zip";
                                    // A zip recognised only by its trailer is also flagged
                                    // multi-part.
                                    isMultiPart = true;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An I/O error keeps whatever format was found so far, and the UI step still runs.
                e.printStackTrace();
            }
        }
        // Slots are: 0 multi-part flag, 1 base path, 2 first-volume path, 3 existence flag, 4
        // format.
        final String[] results = {String.valueOf(isMultiPart), baseNamePath, targetPathUnique, String.valueOf(isReadable), format};
        final boolean probed = Boolean.parseBoolean(results[3]);
        final String volumePath = results[2];
        // Dialogs and the extraction start must run on the UI thread, so the result is posted
        // there.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                boolean ok = probed;
                if (ok) {
                    AddLocalGameActivity activity = ArchiveExtractionTask.this.activity;
                    boolean multiPart = Boolean.parseBoolean(results[0]);
                    String baseNamePath = results[1];
                    String targetPath = volumePath;
                    String extractTo = "";
                    String archiveFormat = results[4];
                    AddLocalGameActivity.startArchiveExtraction(activity, baseNamePath, targetPath, extractTo, archiveFormat, multiPart, false);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ArchiveExtractionTask.this.activity.hostActivity, android.R.style.Theme_DeviceDefault_DayNight)).setTitle(R.string.notice_title);
                // The message names both the picked file and the volume path that was not found.
                builder.setMessage(ArchiveExtractionTask.this.activity.getString(R.string.extract_file_a_from_b_not_exist, new Object[] {ArchiveExtractionTask.this.path, volumePath}))
                        .setPositiveButton(com.ixlerio.im.R.string.ok, null).show();
            }
        });
    }
}
