/*
 * Holds the read/write storage permission pair under three names. It also maps the display
 * rotation plus the configuration's orientation to an ActivityInfo orientation constant.
 */
package util;

// The storage permissions the file screens ask for, and the screen orientation of an activity.

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public final class PermissionConstants {
    public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * This is the same array object as storagePermissions, so all three names hold the same two
     * permissions.
     */
    public static final String[] STORAGE_PERMISSION = storagePermissions;
    public static final String[] REQUIRED_PERMISSIONS = storagePermissions;

    private PermissionConstants() {
    }

    // Current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value: 1 portrait, 0 landscape,
    // 9 reverse portrait, 8 reverse landscape; works for devices whose natural orientation is
    // either portrait or landscape.
    @SuppressWarnings("deprecation")
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        // The device is naturally portrait when an upright rotation comes with a non-landscape
        // orientation, or a sideways one with landscape. For a phone at ROTATION_90 in landscape,
        // both sides are false, so naturalPortrait is true and LANDSCAPE is returned.
        boolean naturalPortrait = upright == (orientation != Configuration.ORIENTATION_LANDSCAPE);
        switch (rotation) {
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                // ROTATION_0, and any other value, maps to the natural orientation. A
                // landscape-natural tablet at 0 reporting landscape gets naturalPortrait false, so
                // LANDSCAPE.
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }
}
