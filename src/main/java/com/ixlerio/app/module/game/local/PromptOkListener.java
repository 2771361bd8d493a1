/*
 * Answers the page's pending prompt with the text in the dialog's field, so the page's prompt call
 * returns that text.
 */
package com.ixlerio.app.module.game.local;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/**
 * OK of the page's prompt dialog: answers the page with the text typed in.
 */
public final class PromptOkListener implements DialogInterface.OnClickListener {
    public final JsPromptResult result;
    public final EditText editText;

    public PromptOkListener(JsPromptResult result, EditText editText) {
        this.result = result;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An empty field still answers with an empty string, not the null that cancel would give.
        result.confirm(editText.getText().toString());
    }
}
