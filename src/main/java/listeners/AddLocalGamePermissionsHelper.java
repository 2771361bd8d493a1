/*
 * Gates the pickers behind storage permissions in two steps. pickWithPermissionCheck either opens
 * the picker at once or starts a system request. The activity must then forward the result to
 * onRequestPermissionsResult, which opens the remembered picker.
 */
package listeners;

import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;

import permissions.dispatcher.PermissionUtils;

import util.PermissionConstants;

/**
 * The storage permission the add-game screen's folder and file pickers need: asked for before a
 * picker opens, which then opens once it is granted.
 */
public final class AddLocalGamePermissionsHelper {
    public static final int REQUEST_PICK = 20;

    private AddLocalGamePermissionsHelper() {
    }

    /** Opens the picker for source, asking for the permission first when it is missing. */
    public static void pickWithPermissionCheck(AddLocalGameActivity activity, int source) {
        // The source is saved before any request because the permission result carries only the
        // request code, not which picker was wanted.
        activity.pendingPickSource = source;
        if (PermissionUtils.hasSelfPermissions(activity, PermissionConstants.storagePermissions)) {
            activity.showPicker(source);
        } else {
            ActivityCompat.requestPermissions(activity, PermissionConstants.storagePermissions, REQUEST_PICK);
        }
    }

    public static void onRequestPermissionsResult(AddLocalGameActivity activity, int requestCode, int[] grantResults) {
        // Results for other request codes belong to other requests and are ignored.
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // The picker opens only when every requested permission was granted; otherwise only a
        // toast is shown.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.showPicker(activity.pendingPickSource);
        } else {
            Toast.makeText(activity, R.string.add_game_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
