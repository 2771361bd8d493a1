/*
 * Handles the three entries of the notebook's import/export menu. Index 0 reads the clipboard and
 * shows its text for confirmation before handing it to ClipboardImportListener. Index 1 opens the
 * file picker once storage permission is held, and index 2 saves to a file.
 */
package app.setting.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;

import app.storage.ButtonClickListener;
import util.ClipboardUtils;
import util.ToastUtils;

import com.ixlerio.app.R;
import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;

import permissions.dispatcher.PermissionUtils;

public final class NotebookDialogClickListener implements DialogInterface.OnClickListener {
    public final SetPasswordNotebookActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            if (which != 1) {
                // Index 2 saves with true. Any index above 2 does nothing.
                if (which == 2) {
                    activity.saveToFile(true);
                }
            } else {
                String[] permissions = StoragePermissions.storagePermissions;
                // With permission held the picker opens. When a rationale is due, an explanation
                // dialog passes the request to ButtonClickListener codes 22 and 23. Otherwise
                // permission is asked with code 11, the same code StoragePermissionRequest.proceed
                // uses.
                if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
                    activity.openFilePicker();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
                    StoragePermissions.StoragePermissionRequest request = new StoragePermissions.StoragePermissionRequest(activity);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog));
                    builder.setMessage(R.string.permission_storage_rationale_12);
                    builder.setPositiveButton(R.string.allow, new ButtonClickListener(request, 22));
                    builder.setNegativeButton(R.string.deny, new ButtonClickListener(request, 23));
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, 11);
                }
            }
        } else {
            String text = ClipboardUtils.getText(activity.activity);
            // A null or empty clipboard gives a toast instead of a dialog.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(R.string.clipboard_empty);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity.activity, android.R.style.Theme_DeviceDefault_DayNight));
                builder.setTitle(R.string.clipboard_content);
                builder.setMessage(text);
                // The clipboard text is passed to ClipboardImportListener only on the positive
                // button. The negative button has no listener, so it just dismisses the dialog.
                builder.setPositiveButton(com.ixlerio.im.R.string.official_accounts, new ClipboardImportListener(activity, text));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        }
    }

    public NotebookDialogClickListener(SetPasswordNotebookActivity activity) {
        this.activity = activity;
    }
}
