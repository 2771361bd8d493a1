/*
 * Handles a button press in a dialog opened for one notebook entry, keeping the text and position
 * it was built with so each button acts on that entry. The text goes straight to the clipboard,
 * while the position is only passed on after a second confirmation dialog.
 */
package app.setting.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import handlers.CancelClickListener;
import util.ClipboardUtils;
import util.ToastUtils;

import com.ixlerio.app.R;
import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;

/**
 * Button 0 copies text to the clipboard and shows a toast containing it; button 1 opens a second
 * dialog whose positive button hands position to RemovePasswordListener. Any other index does
 * nothing.
 */
public final class ClipboardDialogListener implements DialogInterface.OnClickListener {
    public final SetPasswordNotebookActivity activity;
    public final String text;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            if (which == 1) {
                // The confirmation dialog uses the day/night device theme over the activity's
                // activity field, so it follows the system light or dark mode.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity.activity,
                        android.R.style.Theme_DeviceDefault_DayNight));
                builder.setTitle(R.string.notice_msg_add_node);
                builder.setMessage(R.string.remove_override_intro);
                // Nothing is removed here: RemovePasswordListener gets the position only if the
                // user confirms, and cancelling goes to CancelClickListener.
                builder.setPositiveButton(R.string.reload_text, new RemovePasswordListener(activity, position));
                builder.setNegativeButton(R.string.cancel, new CancelClickListener());
                builder.show();
            }
        } else {
            ClipboardUtils.copyText(activity.activity, text);
            // The toast string comes from a separate resource package, formatted with text as its
            // argument.
            ToastUtils.showMessage(activity.getString(com.ixlerio.im.R.string.write_audio_file_failed, text));
        }
    }

    public ClipboardDialogListener(SetPasswordNotebookActivity activity, String text, int position) {
        this.activity = activity;
        this.text = text;
        this.position = position;
    }
}
