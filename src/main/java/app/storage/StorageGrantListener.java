/*
 * A single tap handler that closes the dialog and hands the rest of the work to the splash's
 * requestStorageAccess.
 */
package app.storage;

import android.content.DialogInterface;

import com.ixlerio.app.module.common.SplashActivity;

/**
 * "Allow" on the splash's QQ-folder dialog: opens the folder picker at that folder (path, a tree
 * document id), or goes on when the folder is granted already.
 */
public final class StorageGrantListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public StorageGrantListener(int action, SplashActivity activity, String path) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the request starts, as every dialog button in this package
        // does.
        dialog.dismiss();
        activity.requestStorageAccess();
    }
}
