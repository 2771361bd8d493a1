/*
 * Used as a dialog button listener; the dialog is closed before the settings screen opens over the
 * activity.
 */
package com.ixlerio.app.module.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the system's page of this app, where a permission refused for good can be granted. */
public class GoToSettingsListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public GoToSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The details screen expects a package: URI naming the app, which is built here from the
        // activity's package name.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
