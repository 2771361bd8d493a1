package com.developer.filepicker.controller;

/**
 * Stand-in for the file picker library the screens import (not served by Maven Central): receives
 * the absolute paths picked.
 */
public interface DialogSelectionListener {
    void onSelectedFilePaths(String[] files);
}
