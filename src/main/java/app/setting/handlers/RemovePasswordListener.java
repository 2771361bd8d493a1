package app.setting.handlers;

import android.content.DialogInterface;

import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;

/** Confirms removing the entry at the given position from the password book and its file. */
public final class RemovePasswordListener implements DialogInterface.OnClickListener {
    public final SetPasswordNotebookActivity activity;
    public final int position;

    public RemovePasswordListener(SetPasswordNotebookActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SetPasswordNotebookActivity.passwords.remove(position);
        activity.adapter.notifyItemRemoved(position);
        activity.saveToFile(false);
        activity.updateTitle(SetPasswordNotebookActivity.passwords.size());
    }
}
