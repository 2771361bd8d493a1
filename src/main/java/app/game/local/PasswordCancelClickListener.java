package app.game.local;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;

/**
 * The password dialog's cancel: while passwords are being tried it stops that (the button waits
 * until the try in hand ends); otherwise it closes the dialog and the archive is not imported.
 */
public final class PasswordCancelClickListener implements View.OnClickListener {
    private final AddLocalGameActivity activity;
    private final AlertDialog dialog;
    private final Button cancelButton;
    private final boolean[] running;

    public PasswordCancelClickListener(AddLocalGameActivity activity, Button okButton, AlertDialog dialog, Button cancelButton, boolean[] running) {
        this.activity = activity;
        this.dialog = dialog;
        this.cancelButton = cancelButton;
        this.running = running;
    }

    @Override
    public void onClick(View v) {
        if (running[0]) {
            running[0] = false;
            cancelButton.setEnabled(false);
            return;
        }
        dialog.dismiss();
        activity.hideLoading(false);
    }
}
