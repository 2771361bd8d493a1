// Stand-in for the file picker library's dialog: that library is not served here, and the served
// com.github.angads25:filepicker lacks DialogProperties.show_hidden_files. It lists one folder at a
// time in an AlertDialog: ".." goes up (not above root), a folder opens, a file is picked; with
// DIR_SELECT the positive button picks the open folder. One path is handed to the listener.
package com.developer.filepicker.view;

import android.app.AlertDialog;
import android.content.Context;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerDialog {
    private final Context context;
    private final DialogProperties properties;
    private final int themeResId;
    private CharSequence title;
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context, DialogProperties properties, int themeResId) {
        this.context = context;
        this.properties = properties;
        this.themeResId = themeResId;
    }

    public void setTitle(int titleId) {
        setTitle(context.getText(titleId));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * selection_mode is never read, so a MULTI_MODE caller still gets the one tapped path; the
     * library lets several entries be checked in that mode.
     */
    public void show() {
        File start = properties.offset;
        if (start == null || !start.isDirectory()) {
            start = properties.root != null && properties.root.isDirectory() ? properties.root : properties.error_dir;
        }
        open(start);
    }

    private void open(final File dir) {
        final List<File> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (dir != null && !dir.equals(properties.root) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            labels.add("..");
        }
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if ((f.isHidden() && !properties.show_hidden_files)
                        || (f.isFile() && (properties.selection_type == DialogConfigs.DIR_SELECT || !accepts(f.getName())))) {
                    continue;
                }
                entries.add(f);
                labels.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    File picked = entries.get(which);
                    if (picked.isDirectory()) {
                        open(picked);
                    } else if (listener != null) {
                        listener.onSelectedFilePaths(new String[]{picked.getAbsolutePath()});
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (properties.selection_type != DialogConfigs.FILE_SELECT && dir != null) {
            builder.setPositiveButton(android.R.string.ok, (d, which) -> {
                if (listener != null) {
                    listener.onSelectedFilePaths(new String[]{dir.getAbsolutePath()});
                }
            });
        }
        builder.show();
    }

    private boolean accepts(String name) {
        if (properties.extensions == null) {
            return true;
        }
        String lower = name.toLowerCase();
        for (String ext : properties.extensions) {
            if (lower.equals(ext.toLowerCase()) || (ext.startsWith(".") && lower.endsWith(ext.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }
}
