/*
 * Clears the entries at the top level of the temp folder in one pass, making one delete call per
 * entry.
 */
package app.storage;

import com.ixlerio.app.module.common.SplashActivity;

import java.io.File;

import util.FileUtils2;

/**
 * Start-up work the splash runs off the main thread, needing no permission: empties the app's temp
 * folder (cropped avatars and the like) that earlier runs left behind.
 */
public final class StartupTask implements Runnable {
    public final SplashActivity activity;

    public StartupTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File[] leftovers = FileUtils2.getTempDir().listFiles();
        // listFiles returns null when the folder is missing or cannot be read; in that case there
        // is nothing to clear.
        if (leftovers != null) {
            for (File file : leftovers) {
                // Each entry is passed by its full path, and folders go to the same delete call as
                // files.
                FileUtils2.deleteFile(file.getAbsolutePath());
            }
        }
    }
}
