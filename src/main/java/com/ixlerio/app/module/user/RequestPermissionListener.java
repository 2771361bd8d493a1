/*
 * Only asks; the outcome reaches the activity's onRequestPermissionsResult with request code 4,
 * and the dialog is not dismissed here.
 */
package com.ixlerio.app.module.user;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/** OK on the storage rationale: asks for the permission again, answered under request code 4. */
public class RequestPermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public RequestPermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request code 4 is what the activity must match to tell this answer apart from others.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
    }
}
