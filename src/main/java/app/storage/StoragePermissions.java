/*
 * Supplies a PermissionsDispatcher request for the storage read and write permissions on
 * SplashActivity: proceed asks the system for them, and cancel shows a denial toast.
 */
package app.storage;

import android.Manifest;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.common.SplashActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

public final class StoragePermissions {
    public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * A weak reference lets the activity be collected while the request is pending; both
         * callbacks do nothing once it is gone.
         */
        public final WeakReference<SplashActivity> activityRef;

        public StoragePermissionRequest(SplashActivity splashActivity) {
            this.activityRef = new WeakReference<>(splashActivity);
        }

        @Override
        public final void proceed() {
            SplashActivity splashActivity = this.activityRef.get();
            if (splashActivity == null) {
                return;
            }
            // Code 16 is passed back to the activity's onRequestPermissionsResult, where the grant
            // or denial is seen.
            ActivityCompat.requestPermissions(splashActivity, StoragePermissions.storagePermissions, 16);
        }

        @Override
        public final void cancel() {
            SplashActivity splashActivity = this.activityRef.get();
            if (splashActivity == null) {
                return;
            }
            Toast.makeText(splashActivity, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
