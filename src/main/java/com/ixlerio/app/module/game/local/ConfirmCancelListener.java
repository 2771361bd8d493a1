/*
 * Answers the page's pending dialog with cancel, so in the page a confirm call returns false and a
 * prompt call returns null.
 */
package com.ixlerio.app.module.game.local;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancel of the page's confirm and prompt dialogs: answers the page with cancel.
 */
public final class ConfirmCancelListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public ConfirmCancelListener(JsResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
