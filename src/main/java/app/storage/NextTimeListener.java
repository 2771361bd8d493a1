/*
 * Closes the dialog and moves on to the main screen.
 */
package app.storage;

import android.content.DialogInterface;

import com.ixlerio.app.module.common.SplashActivity;

/**
 * "Next time" on the splash's QQ-folder dialog: goes on to the main screen without the grant; the
 * splash asks again at the next start.
 */
public final class NextTimeListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public NextTimeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // No preference is stored here, unlike refusing, which writes DO_NOT_USE_QQ first; that is
        // why the question comes back at the next start.
        activity.startMainActivity();
    }
}
