/*
 * Answers the page's pending dialog with OK, so in the page an alert call returns and a confirm
 * call returns true.
 */
package com.ixlerio.app.module.game.local;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK of the page's alert and confirm dialogs: answers the page with OK.
 */
public final class ConfirmOkListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public ConfirmOkListener(JsResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
