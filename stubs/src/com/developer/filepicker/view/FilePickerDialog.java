package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the file picker library the screens import (com.developer.filepicker), which Maven
 * Central does not serve. A list of the current folder: ".." goes up, a folder opens, a file is
 * picked; with a folder selection type an OK button picks the folder shown. The list is
 * android.R.id.list.
 */
public class FilePickerDialog extends Dialog {
    private final DialogProperties properties;
    private final ArrayList<File> entries = new ArrayList<>();
    private DialogSelectionListener listener;
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private File current;

    public FilePickerDialog(Context context, DialogProperties properties, int themeResId) {
        super(context, themeResId);
        this.properties = properties;
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        layout.addView(pathView);
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (properties.selection_type != 0) {
            Button select = new Button(context);
            select.setText(android.R.string.ok);
            select.setOnClickListener(v -> pick(current));
            layout.addView(select);
        }
        setContentView(layout);
        File start = properties.offset.isDirectory() ? properties.offset
                : properties.root.isDirectory() ? properties.root : properties.error_dir;
        open(start);
    }

    private void open(File file) {
        if (!file.isDirectory()) {
            pick(file);
            return;
        }
        current = file;
        entries.clear();
        adapter.clear();
        File parent = file.getParentFile();
        if (parent != null && !file.equals(properties.root)) {
            entries.add(parent);
            adapter.add("..");
        }
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File child : files) {
                if (shows(child)) {
                    entries.add(child);
                    adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                }
            }
        }
        pathView.setText(file.getPath());
    }

    private boolean shows(File file) {
        if (file.isHidden() && !properties.show_hidden_files) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        if (properties.selection_type == 1) {
            return false;
        }
        if (properties.extensions == null) {
            return true;
        }
        for (String extension : properties.extensions) {
            if (file.getName().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private void pick(File file) {
        if (listener != null) {
            listener.onSelectedFilePaths(new String[]{file.getAbsolutePath()});
        }
        dismiss();
    }
}
