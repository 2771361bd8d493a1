// Stand-in for the file picker library's constants (library not served here; see FilePickerDialog).
package com.developer.filepicker.model;

/**
 * Only single mode and file or folder selection are defined here; the library also has MULTI_MODE
 * and FILE_AND_DIR_SELECT.
 */
public final class DialogConfigs {
    public static final int SINGLE_MODE = 0;
    public static final int FILE_SELECT = 0;
    public static final int DIR_SELECT = 1;

    private DialogConfigs() {
    }
}
