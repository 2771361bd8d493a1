/*
 * Builds two plain AlertDialogs from a context and string ids. Answers come back through a
 * Callback or a Runnable on the OK button, and Cancel only closes the dialog.
 */
package com.ixlerio.app.contentdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.ixlerio.app.R;
import com.ixlerio.app.core.Callback;

/**
 * Two small dialogs: a one-line text prompt and an OK/Cancel question.
 */
public final class ContentDialog {
    private ContentDialog() {
    }

    // Asks for a line of text, starting from text (may be null); OK hands the trimmed text to
    // callback unless it is empty.
    public static void prompt(Context context, int titleId, String text, Callback<String> callback) {
        EditText input = new EditText(context);
        // Kept to one line, so Enter cannot put a line break into the value.
        input.setSingleLine(true);
        if (text != null) {
            input.setText(text);
            // Puts the cursor after the given text, ready for typing.
            input.setSelection(text.length());
        }
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The text is read when OK is pressed, not when the dialog opens, and
                    // surrounding spaces are dropped: "  name " gives "name".
                    String value = input.getText().toString().trim();
                    // Blank or all-space input closes the dialog without calling back.
                    if (!value.isEmpty()) {
                        callback.call(value);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // Runs onConfirm when OK is pressed.
    public static void confirm(Context context, int messageId, Runnable onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, (dialog, which) -> onConfirm.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
