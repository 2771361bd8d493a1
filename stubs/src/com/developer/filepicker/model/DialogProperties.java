package com.developer.filepicker.model;

import java.io.File;

/**
 * Stand-in for the file picker library the screens import (com.developer.filepicker), which Maven
 * Central does not serve; the picker it does serve has no show_hidden_files. What a picker shows:
 * it starts in offset, goes no higher than root (error_dir when neither is a folder), and lists
 * the files whose names end in one of extensions (all when null).
 */
public class DialogProperties {
    // 0: one entry is picked (the only mode the screens use).
    public int selection_mode;
    // 0: a file is picked, 1: a folder, 2: either.
    public int selection_type;
    public File root = new File("/");
    public File error_dir = new File("/");
    public File offset = new File("/");
    public String[] extensions;
    public boolean show_hidden_files;
}
