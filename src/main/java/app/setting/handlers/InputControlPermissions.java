package app.setting.handlers;

import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.setting.InputControlSettingActivity;

import permissions.dispatcher.PermissionRequest;
import util.PermissionConstants;

/**
 * The storage permissions the input-control screen's import asks for, and the request its
 * rationale dialog proceeds with (request code 9, which the screen's result handler reads) or
 * cancels.
 */
public final class InputControlPermissions {
    public static final String[] storagePermissions = PermissionConstants.storagePermissions;

    public static final class StoragePermissionRequest implements PermissionRequest {
        public final InputControlSettingActivity activity;

        public StoragePermissionRequest(InputControlSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void proceed() {
            ActivityCompat.requestPermissions(activity, storagePermissions, 9);
        }

        @Override
        public void cancel() {
            Toast.makeText(activity, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
