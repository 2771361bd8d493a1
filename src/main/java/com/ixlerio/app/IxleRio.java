package com.ixlerio.app;

import util.FileUtils2;

/**
 * The app's core helpers, one instance; here the crash log writer.
 */
public final class IxleRio {
    private static final IxleRio instance = new IxleRio();

    private IxleRio() {
    }

    public static IxleRio getInstance() {
        return instance;
    }

    // Writes the crash log text to path, making its folder.
    public void WriteCrashLog(String path, String text) {
        FileUtils2.writeText(path, text);
    }
}
