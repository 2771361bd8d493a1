package app.setting.handlers;

import android.content.DialogInterface;

import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** Imports the shown clipboard text into the password book, one password per line. */
public final class ClipboardImportListener implements DialogInterface.OnClickListener {
    public final SetPasswordNotebookActivity activity;
    public final String text;

    public ClipboardImportListener(SetPasswordNotebookActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.importPasswords(new ArrayList<>(Arrays.asList(text.split("\\r?\\n"))));
    }
}
