/*
 * Holds the storage permission pair the notebook screen asks for, and a request object for the
 * rationale dialog. That object shows a denial toast on cancel or asks again on proceed.
 */
package app.setting.handlers;

import android.Manifest;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

public final class StoragePermissions {
   public static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

   public static final class StoragePermissionRequest implements PermissionRequest {
      /**
       * Held weakly, so a pending request does not keep the activity alive; once the activity is
       * gone, both cancel and proceed do nothing.
       */
      public final WeakReference<SetPasswordNotebookActivity> activityRef;

      public StoragePermissionRequest(SetPasswordNotebookActivity activity) {
         this.activityRef = new WeakReference<>(activity);
      }

      @Override
      public final void cancel() {
         SetPasswordNotebookActivity activity = activityRef.get();
         if (activity == null) {
            return;
         }
         Toast.makeText(activity, R.string.permission_storage_camera_rationale_1, Toast.LENGTH_SHORT).show();
      }

      @Override
      public final void proceed() {
         SetPasswordNotebookActivity activity = activityRef.get();
         if (activity == null) {
            return;
         }
         // Code 11 matches the direct request in NotebookDialogClickListener, so both routes reach
         // the same result handling.
         ActivityCompat.requestPermissions(activity, StoragePermissions.storagePermissions, 11);
      }
   }
}
