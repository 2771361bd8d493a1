/*
 * Handles the OK button of the back-key exit dialog: it finishes the game activity through
 * exitGame, then dismisses the dialog that called it.
 */
package com.ixlerio.app.module.game.local;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final GamePlayerWebViewActivity activity;

    public ExitDialogListener(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GamePlayerWebViewActivity.exitGame(activity);
        dialogInterface.dismiss();
    }
}
