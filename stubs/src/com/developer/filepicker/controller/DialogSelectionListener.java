// Stand-in for the file picker library's selection callback: that library is not served here,
// and the served com.github.angads25:filepicker lacks DialogProperties.show_hidden_files.
package com.developer.filepicker.controller;

public interface DialogSelectionListener {
    void onSelectedFilePaths(String[] files);
}
