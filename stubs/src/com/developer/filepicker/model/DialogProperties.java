// Stand-in for the file picker library's options (library not served here; see FilePickerDialog).
package com.developer.filepicker.model;

import java.io.File;

public class DialogProperties {
    public int selection_mode = DialogConfigs.SINGLE_MODE;
    public int selection_type = DialogConfigs.FILE_SELECT;
    /**
     * root, error_dir and offset start as null in this stub, whereas the library starts all three
     * at its default directory.
     */
    public File root;
    public File error_dir;
    public File offset;
    // Names a file may have ("index.html") or end with (".json"); null lets every file through.
    public String[] extensions;
    public boolean show_hidden_files;
}
