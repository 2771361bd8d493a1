/*
 * Provides the storage permission pair and a request object for the virtual-gamepad editor. When
 * told to proceed, the request asks for both permissions with code 14. When cancelled, it shows a
 * short "storage denied" toast. The activity is held through a weak reference, so either call
 * returns without effect once it has been collected.
 */
package app.game.local;

import android.Manifest;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.SetVirtualGamepadActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

/**
 * Storage read/write permission handling for the virtual-gamepad editor.
 */
public final class VirtualGamepadPermissions {

    /**
     * Passed as is to requestPermissions, so results follow this read-then-write order.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Permission request for SetVirtualGamepadActivity, using request code 14 and the
     * storagePermissions pair.
     */
    public static final class VirtualGamepadPermissionRequest implements PermissionRequest {
        public final WeakReference<SetVirtualGamepadActivity> activityRef;

        public VirtualGamepadPermissionRequest(SetVirtualGamepadActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SetVirtualGamepadActivity activity = activityRef.get();
            // A collected activity means no permission dialog is shown.
            if (activity == null) {
                return;
            }
            // The outcome reaches the activity's onRequestPermissionsResult with request code 14.
            ActivityCompat.requestPermissions(activity,
                    VirtualGamepadPermissions.storagePermissions, 14);
        }

        @Override
        public void cancel() {
            SetVirtualGamepadActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Shown only while the activity is still reachable.
            Toast.makeText(activity, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
