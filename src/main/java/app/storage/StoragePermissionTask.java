/*
 * A one-step background job that creates one folder.
 */
package app.storage;

import com.ixlerio.app.module.common.SplashActivity;

import util.FileUtils2;
import util.StorageUtils;

/**
 * Runs off the main thread once the splash holds the storage permissions: makes the folder on
 * shared storage that input-control profiles are exported to and imported from.
 */
public final class StoragePermissionTask implements Runnable {
    public final SplashActivity activity;

    public StoragePermissionTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The storage permissions must already be granted when this runs; the path is looked up
        // through the activity.
        FileUtils2.makeDirs(StorageUtils.getInputControlPath(activity));
    }
}
