package app.game.local;

import android.view.View;

import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;
import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;

/** The password dialog's password-book button: opens the book, the dialog staying open. */
public final class PasswordBookClickListener implements View.OnClickListener {
    private final AddLocalGameActivity activity;

    public PasswordBookClickListener(AddLocalGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetPasswordNotebookActivity.start(activity.hostActivity);
    }
}
