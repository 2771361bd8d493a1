/*
 * Provides the storage permission pair and a request object for the patch-groups editor. When told
 * to proceed, the request asks for both permissions with code 12. When cancelled, it shows a short
 * "storage denied" toast. Because the activity is held weakly, both actions do nothing once the
 * activity has been collected.
 */
package app.game.local;

import android.Manifest;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.SetPatchGroupsActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

/**
 * Storage read/write permission handling for the patch-groups editor.
 */
public final class PatchGroupsPermissions {

    /**
     * The same array is passed to requestPermissions, so its order is the order the results come
     * back in.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Storage permission request for {@link SetPatchGroupsActivity}, using request code 12.
     */
    public static final class PatchGroupsPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending request never keeps a finished activity alive.
         */
        public final WeakReference<SetPatchGroupsActivity> activityRef;

        public PatchGroupsPermissionRequest(SetPatchGroupsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SetPatchGroupsActivity activity = activityRef.get();
            // A collected activity means no request is made.
            if (activity == null) {
                return;
            }
            // The outcome arrives in the activity's onRequestPermissionsResult with request code
            // 12.
            ActivityCompat.requestPermissions(activity, PatchGroupsPermissions.storagePermissions, 12);
        }

        @Override
        public void cancel() {
            SetPatchGroupsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Shown only when the activity is still reachable.
            Toast.makeText(activity, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
