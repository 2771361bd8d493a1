package app.game.local;

import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.AddPatchActivity;

import permissions.dispatcher.PermissionRequest;

import util.PermissionConstants;

/** The storage permission the patch editor's file picker needs (answered with request code 4). */
public final class StoragePermissions {
    public static final String[] permissions = PermissionConstants.storagePermissions;

    private StoragePermissions() {
    }

    /** What the rationale dialog's buttons do: ask again, or say it was denied. */
    public static final class FilePickerRequest implements PermissionRequest {
        private final AddPatchActivity activity;

        public FilePickerRequest(AddPatchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void proceed() {
            ActivityCompat.requestPermissions(activity, permissions, 4);
        }

        @Override
        public void cancel() {
            Toast.makeText(activity, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
