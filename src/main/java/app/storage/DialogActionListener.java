/*
 * Turns one numbered action into one step on the splash screen. It can start the splash over, ask
 * for storage access, store a refusal and go on, open one of three system settings pages, or close
 * the app. The number is fixed when the dialog is built. The tap handler switches only on that
 * number and never reads which button was pressed.
 */
package app.storage;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixlerio.app.module.common.SplashActivity;

import util.PrefsUtils;

/**
 * A button of one of the splash screen's dialogs; the splash numbers each button: 0 and 1 close the
 * app or start the checks over (the notice after too many tries), 2 and 3 allow or refuse QQ's
 * folder (3 and 10 for good), 4 and 6 open the all-files access setting (this app's page, or the
 * list of apps), 8 this app's settings page for the storage permission; 5, 7 and 9 close the app.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public final int action;

    public DialogActionListener(SplashActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first on every path, including the ones that leave or recreate the
        // splash.
        dialog.dismiss();
        // Gives "package:" plus this app's package name, the form the two per-app settings pages
        // need in order to open on this app.
        Uri thisApp = Uri.fromParts("package", activity.getPackageName(), null);
        switch (action) {
            case 1:
                // A new splash asks again from the start, its counters and dialogs fresh.
                activity.recreate();
                break;
            case 2:
                activity.requestStorageAccess();
                break;
            // The preference is written before the main screen opens, so every later start sees
            // the refusal.
            case 3:
            case 10:
                PrefsUtils.putBoolean("DO_NOT_USE_QQ", true);
                activity.startMainActivity();
                break;
            case 4:
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, thisApp));
                break;
            // This settings page lists every app and takes no package.
            case 6:
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                break;
            case 8:
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, thisApp));
                break;
            // Any number not listed above also closes the app.
            default:
                // 0, 5, 7, 9: the app cannot run without storage.
                activity.finish();
                break;
        }
    }
}
